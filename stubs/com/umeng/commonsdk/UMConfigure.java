/*
 * Stand-in for Umeng analytics (com.umeng.commonsdk.UMConfigure), not rebuilt: it does nothing
 * and sends nothing. Written from the call sites.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
