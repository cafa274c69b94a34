/*
 * Writes messages to the Android log under one fixed tag through a single shared instance, and
 * prefixes each message with the calling thread and the source position. Each level method checks
 * the static enabled flag first, so formatting and stack inspection run only while it is true.
 * formatMessage then asks getCallerInfo for the prefix. log forwards to info.
 */
package app.util;

import android.util.Log;

public class AppLogger {
    
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static AppLogger instance = new AppLogger();

    /**
     * Static and shared by every caller; while it is false, each level method returns without
     * formatting or writing anything.
     */
    private static boolean enabled;

    /** 应用基础 TAG */
    private String tag = "FunTVGo";

    private AppLogger() {
    }

    /**
     * 格式化日志的打印内容
     *
     * @param msg detail message
     * @return a formatted message
     */
    private String formatMessage(String msg) {
        // A null caller info leaves the message as it is; otherwise the message becomes prefix -
        // message, e.g. [main(1): Player.java:42] - started.
        String callerInfo = getCallerInfo();
        if (callerInfo != null) {
            msg = callerInfo + " - " + msg;
        }
        return msg;
    }

    /**
     * 获取调用方信息
     *
     * @return the caller info
     */
    private String getCallerInfo() {
        // The trace begins with frames of the stack walk itself and of this class, and the loop
        // below skips them; the first remaining frame is the code that called a level method.
        StackTraceElement traces[] = Thread.currentThread().getStackTrace();
        if (traces == null) {
            return null;
        }

        for (StackTraceElement trace : traces) {
            if (trace.isNativeMethod()) {
                continue;
            }
            // Thread.getStackTrace shows up as a frame of its own, so it must not be taken for the
            // caller.
            if (trace.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (trace.getClassName().equals(AppLogger.class.getName())) {
                continue;
            }
            // The thread name and id come from the current thread, and the file and line come from
            // the frame that was found.
            return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId()
                    + "): " + trace.getFileName() + ":" + trace.getLineNumber() + "]";
        }

        return null;
    }

    public static AppLogger getInstance() {
        return instance;
    }

    public void debug(String msg) {
        if (enabled) {
            msg = formatMessage(msg);
            Log.d(tag, msg);
        }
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

    public void verbose(String msg) {
        if (enabled) {
            msg = formatMessage(msg);
            Log.v(tag, msg);
        }
    }

    public void warn(String msg) {
        if (enabled) {
            msg = formatMessage(msg);
            Log.w(tag, msg);
        }
    }

    /** General progress messages; logged at info level. */
    public void log(String msg) {
        info(msg);
    }

}
