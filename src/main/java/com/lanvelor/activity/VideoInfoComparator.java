package com.lanvelor.activity;

import com.lanvelor.model.VideoInfo;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Shared comparator for VideoInfo. It delegates entirely to
 * SeriesSeasonActivity.compareByCollectIndex and also implements j$.util.Comparator, whose default
 * methods are forwarded below.
 */
public final class VideoInfoComparator implements Comparator, j$.util.Comparator {
    /**
     * Holds no state, so one instance is reused wherever videos are sorted.
     */
    public static final VideoInfoComparator INSTANCE = new VideoInfoComparator();

    private VideoInfoComparator() {}

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be VideoInfo; anything else throws ClassCastException.
        return SeriesSeasonActivity.compareByCollectIndex((VideoInfo) obj, (VideoInfo) obj2);
    }

    @Override // java.util.Comparator
    public java.util.Comparator reversed() {
        // Each default method hands this to Comparator$_CC, so chains built from it keep
        // compareByCollectIndex as the first key.
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public java.util.Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public java.util.Comparator thenComparing(Function function, java.util.Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public java.util.Comparator thenComparing(java.util.Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public java.util.Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return Comparator$_CC.$default$thenComparingDouble(this, toDoubleFunction);
    }

    @Override
    public java.util.Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return Comparator$_CC.$default$thenComparingInt(this, toIntFunction);
    }

    @Override
    public java.util.Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return Comparator$_CC.$default$thenComparingLong(this, toLongFunction);
    }
}
