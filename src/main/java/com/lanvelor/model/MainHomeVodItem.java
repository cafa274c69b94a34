/*
 * A titled group of DramaInfo set once in the constructor; the list is stored by reference, so the
 * caller's later changes to it show through.
 */
package com.lanvelor.model;

import java.util.List;

public class MainHomeVodItem {
    private String title;
    private List<DramaInfo> dramaInfoList;

    public MainHomeVodItem(String title, List<DramaInfo> dramaInfoList) {
        this.title = title;
        this.dramaInfoList = dramaInfoList;
    }

    public String getTitle() {
        return title;
    }

    public List<DramaInfo> getDramaInfoList() {
        return dramaInfoList;
    }
}
