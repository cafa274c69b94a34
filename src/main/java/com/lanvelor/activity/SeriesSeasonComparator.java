/*
 * Sorts seasons through one shared, stateless instance; the private constructor makes INSTANCE the
 * only object of this class.
 */
package com.lanvelor.activity;

import com.lanvelor.model.SeriesSeasonInfo;

import java.util.Comparator;

/**
 * Shared comparator for SeriesSeasonInfo: by season, as SeriesSeasonActivity sorts seasons.
 */
public final class SeriesSeasonComparator implements Comparator<SeriesSeasonInfo> {
    public static final SeriesSeasonComparator INSTANCE = new SeriesSeasonComparator();

    private SeriesSeasonComparator() {}

    @Override // java.util.Comparator
    public final int compare(SeriesSeasonInfo first, SeriesSeasonInfo second) {
        // Uses the natural order of whatever getSeason returns; a null season on first throws
        // NullPointerException.
        return first.getSeason().compareTo(second.getSeason());
    }
}
