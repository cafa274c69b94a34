/*
 * Immutable pairing of a title with one DramaInfo; unlike MainHomeVodItem, it holds a single
 * drama, not a list.
 */
package com.lanvelor.model;

public class RecommendVodItem {
    private String title;
    private DramaInfo dramaInfo;

    public RecommendVodItem(String title, DramaInfo dramaInfo) {
        this.title = title;
        this.dramaInfo = dramaInfo;
    }

    public String getTitle() {
        return title;
    }

    public DramaInfo getDramaInfo() {
        return dramaInfo;
    }
}
