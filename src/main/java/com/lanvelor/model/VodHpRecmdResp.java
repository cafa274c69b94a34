/*
 * Holds a result code and a VodRecmdDataResp with its movie and series groups.
 */
package com.lanvelor.model;

public class VodHpRecmdResp {
    private int ret_code;
    private VodRecmdDataResp data;

    public int getRet_code() {
        return ret_code;
    }

    public VodRecmdDataResp getData() {
        return data;
    }
}
