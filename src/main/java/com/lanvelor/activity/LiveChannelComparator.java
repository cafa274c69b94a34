package com.lanvelor.activity;

import com.lanvelor.model.LiveChannelInfo;

import java.util.Comparator;

/**
 * Shared comparator for LiveChannelInfo: by seq as a number, as MainActivity sorts channels.
 */
public final class LiveChannelComparator implements Comparator<LiveChannelInfo> {
    /**
     * Holds no state, so one instance can back every channel sort.
     */
    public static final LiveChannelComparator INSTANCE = new LiveChannelComparator();

    private LiveChannelComparator() {}

    @Override // java.util.Comparator
    public final int compare(LiveChannelInfo first, LiveChannelInfo second) {
        // Both arguments must be LiveChannelInfo; any other type throws ClassCastException.
        return Integer.compare(Integer.parseInt(first.getSeq()), Integer.parseInt(second.getSeq()));
    }
}
