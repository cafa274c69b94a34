package com.lanvelor.activity;

import com.lanvelor.model.SeriesSeasonInfo;

import java.util.Comparator;

/**
 * Shared comparator for SeriesSeasonInfo: by season, as SeriesSeasonActivity sorts seasons.
 */
public final class SeriesSeasonComparator implements Comparator<SeriesSeasonInfo> {
    /**
     * Holds no state, so one instance serves every sort.
     */
    public static final SeriesSeasonComparator INSTANCE = new SeriesSeasonComparator();

    private SeriesSeasonComparator() {}

    @Override // java.util.Comparator
    public final int compare(SeriesSeasonInfo obj, SeriesSeasonInfo obj2) {
        // Both arguments must be SeriesSeasonInfo; any other type throws ClassCastException.
        return obj.getSeason().compareTo(obj2.getSeason());
    }
}
