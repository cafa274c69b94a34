package com.lanvelor.activity;

import app.util.AppLogger;

/**
 * Static shorthand for the app's AppLogger; log is its info level.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String msg) {
        AppLogger.getInstance().info(msg);
    }

    public static void info(String msg) {
        AppLogger.getInstance().info(msg);
    }

    public static void debug(String msg) {
        AppLogger.getInstance().debug(msg);
    }
}
