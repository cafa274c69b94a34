/*
 * Pairs a return code with a PlayBackInfo payload, both read-only.
 */
package com.lanvelor.model;

public class PlayBackResp {
    private int ret_code;
    private PlayBackInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public PlayBackInfo getData() {
        return data;
    }
}
