/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), not rebuilt: it does nothing
 * and sends nothing. Written from the call sites.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }
}
