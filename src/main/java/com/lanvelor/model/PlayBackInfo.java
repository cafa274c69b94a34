/*
 * Read-only playback payload: p2purl, a video name and an int videoid, carried inside
 * PlayBackResp.
 */
package com.lanvelor.model;

public class PlayBackInfo {
    private String p2purl;
    private String videoname;
    private int videoid;

    public String getP2purl() {
        return p2purl;
    }

    public String getVideoname() {
        return videoname;
    }

    public int getVideoid() {
        return videoid;
    }
}
