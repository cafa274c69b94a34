/*
 * Holds only a numeric ret_code, with a getter and no setter.
 */
package com.lanvelor.model;

public class VodDramaViewResp {
    private int ret_code;

    public int getRet_code() {
        return ret_code;
    }
}
