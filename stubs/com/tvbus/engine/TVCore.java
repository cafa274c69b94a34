/*
 * Stand-in for the TVBus engine (com.tvbus.engine): the P2P live-stream engine, not rebuilt. Its
 * licence check always refuses, so it never prepares a stream. Written from the call sites.
 */
package com.tvbus.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Reports through the listener on the main looper. Initialising (done by TVService) reports
 * onInited {"tvcore":1,"auth":-204}: the licence was refused and the core is not usable. start
 * reports onStop {"errno":-101}, an ordinary start failure; stop drops a report not yet delivered.
 */
public class TVCore {

    /** Licence refused ("auth" of onInited). */
    static final int AUTH_REFUSED = -204;
    /** The stream could not be started ("errno" of onStop). */
    static final int ERRNO_START_FAILED = -101;

    private static final TVCore INSTANCE = new TVCore();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object startToken = new Object();
    private TVListener listener;

    private TVCore() {
    }

    public static TVCore getInstance() {
        return INSTANCE;
    }

    public void setDomainSuffix(String suffix) {
    }

    public void setAuthUrl(String url) {
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    public void start(String url) {
        main.postAtTime(() -> {
            if (listener != null) {
                listener.onStop("{\"errno\":" + ERRNO_START_FAILED + "}");
            }
        }, startToken, SystemClock.uptimeMillis());
    }

    public void stop() {
        main.removeCallbacksAndMessages(startToken);
    }

    /** Runs the licence check, which refuses. */
    void init() {
        main.post(() -> {
            if (listener != null) {
                listener.onInited("{\"tvcore\":1,\"auth\":" + AUTH_REFUSED + "}");
            }
        });
    }
}
