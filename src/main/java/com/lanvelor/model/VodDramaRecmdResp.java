/*
 * Holds a result code and a DramaVideoResp payload, both exposed by getters only.
 */
package com.lanvelor.model;

public class VodDramaRecmdResp {
    private int ret_code;
    private DramaVideoResp data;

    public int getRet_code() {
        return ret_code;
    }

    public DramaVideoResp getData() {
        return data;
    }
}
