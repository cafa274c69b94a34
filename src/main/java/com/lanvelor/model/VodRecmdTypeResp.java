/*
 * Holds three lists of dramas (newest, hottest and recommend). They are returned as held with no
 * copy, and any of them may be null if never set.
 */
package com.lanvelor.model;

import java.util.List;

public class VodRecmdTypeResp {
    private List<DramaInfo> newest;
    private List<DramaInfo> hottest;
    private List<DramaInfo> recommend;

    public List<DramaInfo> getNewest() {
        return newest;
    }

    public List<DramaInfo> getHottest() {
        return hottest;
    }

    public List<DramaInfo> getRecommend() {
        return recommend;
    }
}
