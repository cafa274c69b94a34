/*
 * Holds only a numeric ret_code. The field has a getter and no setter, so it stays 0 unless it is
 * set from outside the class.
 */
package com.lanvelor.model;

public class UserResp {
    private int ret_code;

    public int getRet_code() {
        return ret_code;
    }
}
