/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), not rebuilt: it does
 * nothing and sends nothing. Written from the call sites.
 */
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
    }
}
