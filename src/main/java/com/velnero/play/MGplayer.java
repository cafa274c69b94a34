package com.velnero.play;

import app.util.AppLogger;

/**
 * The player module's debug log.
 */
public class MGplayer {

    public static void MyPrintln(String msg) {
        AppLogger.getInstance().debug(msg);
    }
}
