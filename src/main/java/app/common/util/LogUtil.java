/*
 * Writes warning messages to the Android log under the tag "ForceTV", through one shared instance.
 */
package app.common.util;

import android.util.Log;

/**
 * Warnings of the P2P proxy wrapper.
 */
public class LogUtil {

    private static final LogUtil instance = new LogUtil();

    private LogUtil() {
    }

    public static LogUtil getInstance() {
        return instance;
    }

    public void warn(String msg) {
        Log.w("ForceTV", msg);
    }
}
