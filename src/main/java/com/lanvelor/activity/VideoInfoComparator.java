package com.lanvelor.activity;

import com.lanvelor.model.VideoInfo;

import java.util.Comparator;

/**
 * Shared comparator for VideoInfo: by episode number, as SeriesSeasonActivity sorts episodes.
 */
public final class VideoInfoComparator implements Comparator<VideoInfo> {
    /**
     * Holds no state, so one instance is reused wherever videos are sorted.
     */
    public static final VideoInfoComparator INSTANCE = new VideoInfoComparator();

    private VideoInfoComparator() {}

    @Override // java.util.Comparator
    public final int compare(VideoInfo obj, VideoInfo obj2) {
        // Both arguments must be VideoInfo; anything else throws ClassCastException.
        return Integer.valueOf(obj.getEpisode()).compareTo(Integer.valueOf(obj2.getEpisode()));
    }
}
