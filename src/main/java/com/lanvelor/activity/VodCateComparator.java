/*
 * Gives category sorting one shared, stateless instance; the private constructor keeps INSTANCE
 * the only object.
 */
package com.lanvelor.activity;

import com.lanvelor.model.VodCateInfo;

import java.util.Comparator;

/**
 * Shared comparator for VodCateInfo. It delegates entirely to CategoryActivity.compareCateSeq.
 */
public final class VodCateComparator implements Comparator<VodCateInfo> {
    public static final VodCateComparator INSTANCE = new VodCateComparator();

    private VodCateComparator() {}

    @Override // java.util.Comparator
    public final int compare(VodCateInfo first, VodCateInfo second) {
        // Any change to the category order belongs in CategoryActivity.compareCateSeq, not here.
        return CategoryActivity.compareCateSeq(first, second);
    }
}
