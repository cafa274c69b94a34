/*
 * Wraps android.util.Log behind one shared instance that writes error, info and warning messages
 * under a fixed tag. Each message is prefixed with the calling thread and with the source file and
 * line of the caller, which it finds by walking the current stack. Nothing is written unless the
 * static enabled flag is true.
 */
package com.data.util;

import android.util.Log;

public class AppLogger {

    /**
     * Static, so one switch governs every call; while it is false the stack walk and formatting
     * are skipped as well.
     */
    private static boolean enabled;
    private String tag = "socketService";


    private static AppLogger INSTANCE = new AppLogger();

    private AppLogger() {
    }

    private String formatMessage(String msg) {
        String location = getCallerLocation();
        if (location != null) {
            return (location + " - " + msg);
        } else {
            return msg;
        }
    }

    private String getCallerLocation() {
        StackTraceElement callLocation = null;
        StackTraceElement stes[] = Thread.currentThread().getStackTrace();

        if (stes == null || stes.length <= 0) {
            return null;
        }

        for (StackTraceElement ste : stes) {
            // Skips native frames, java.lang.Thread frames and frames of this logger itself, so
            // the first frame left is the code that called error, info or warn.
            if (!ste.isNativeMethod() && (!ste.getClassName().equals(Thread.class.getName())
                    && !ste.getClassName().equals(this.getClass().getName()))) {
                callLocation = ste;
                break;
            }
        }

        if (callLocation == null) {
            return null;
        }

        // Produces text such as [main(1): Player.java:42], which formatMessage turns into
        // "[main(1): Player.java:42] - msg".
        return "["
                + Thread.currentThread().getName()
                + "("
                + Thread.currentThread().getId()
                + "): "
                + callLocation.getFileName()
                + ":" + callLocation.getLineNumber() + "]";
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void error(String msg) {
        if (enabled) {
            msg = formatMessage(msg);
            Log.e(tag, msg);
        }
    }

    public void info(String msg) {
        if (enabled) {
            msg = formatMessage(msg);
            Log.i(tag, msg);
        }
    }

    public void warn(String msg) {
        if (enabled) {
            msg = formatMessage(msg);
            Log.w(tag, msg);
        }
    }
}
