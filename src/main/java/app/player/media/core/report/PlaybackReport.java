package app.player.media.core.report;

import app.util.AppLogger;

public class PlaybackReport {

    /** Records how a VOD playback ended, as the player reports it. */
    public static void onPlayComplete(String playRet) {
        AppLogger.getInstance().info("play complete: " + playRet);
    }
}
