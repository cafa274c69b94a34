/*
 * Pairs a return code with a DramaRating payload, whose dramaid arrives unset.
 */
package com.lanvelor.model;

public class DramaRatingResp {
    private int ret_code;
    private DramaRating data;

    public int getRet_code() {
        return ret_code;
    }

    public DramaRating getData() {
        return data;
    }
}
