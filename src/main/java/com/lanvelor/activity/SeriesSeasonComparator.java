package com.lanvelor.activity;

import com.lanvelor.model.SeriesSeasonInfo;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Shared comparator for SeriesSeasonInfo. All ordering comes from
 * SeriesSeasonActivity.compareBySeason. It also implements j$.util.Comparator, whose default
 * methods are forwarded below.
 */
public final class SeriesSeasonComparator implements Comparator, j$.util.Comparator {
    /**
     * Holds no state, so one instance serves every sort.
     */
    public static final SeriesSeasonComparator INSTANCE = new SeriesSeasonComparator();

    private SeriesSeasonComparator() {}

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be SeriesSeasonInfo; any other type throws ClassCastException.
        return SeriesSeasonActivity.compareBySeason((SeriesSeasonInfo) obj, (SeriesSeasonInfo) obj2);
    }

    @Override // java.util.Comparator
    public java.util.Comparator reversed() {
        // Each default method passes this to Comparator$_CC, so reversed and thenComparing chains
        // still start from compareBySeason.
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
