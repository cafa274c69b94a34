package com.lanvelor.activity;

import com.lanvelor.model.LiveChannelInfo;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Shared comparator for LiveChannelInfo. It delegates entirely to MainActivity.compareByKey and
 * also implements j$.util.Comparator, whose default methods are forwarded below.
 */
public final class LiveChannelComparator implements Comparator, j$.util.Comparator {
    /**
     * Holds no state, so one instance can back every channel sort.
     */
    public static final LiveChannelComparator INSTANCE = new LiveChannelComparator();

    private LiveChannelComparator() {}

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be LiveChannelInfo; any other type throws ClassCastException.
        return MainActivity.compareByKey((LiveChannelInfo) obj, (LiveChannelInfo) obj2);
    }

    @Override // java.util.Comparator
    public java.util.Comparator reversed() {
        // Each default method passes this to Comparator$_CC, so reversed or chained comparators
        // build on compareByKey.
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
