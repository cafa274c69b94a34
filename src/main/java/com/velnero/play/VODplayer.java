package com.velnero.play;

/**
 * Entry of the player module for the VOD screens.
 */
public class VODplayer {

    /**
     * Called before {@link VodPlayerVideoActivity} is started. The player plays the one title its
     * extras name, so there is no play list to prepare; the call is only logged.
     */
    public static void initVodListStatus(int type, int videoId) {
        MGplayer.MyPrintln("initVodListStatus: type=" + type + ", videoId=" + videoId);
    }
}
