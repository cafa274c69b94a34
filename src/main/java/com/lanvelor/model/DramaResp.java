/*
 * Pairs a return code with a DramaListResp, so the dramas sit two levels down.
 */
package com.lanvelor.model;

public class DramaResp {
    private int ret_code;
    private DramaListResp data;

    public int getRet_code() {
        return ret_code;
    }

    public DramaListResp getData() {
        return data;
    }
}
