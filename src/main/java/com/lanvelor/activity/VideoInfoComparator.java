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
    public final int compare(VideoInfo first, VideoInfo second) {
        // Both arguments must be VideoInfo; anything else throws ClassCastException.
        return Integer.valueOf(first.getEpisode()).compareTo(Integer.valueOf(second.getEpisode()));
    }
}
