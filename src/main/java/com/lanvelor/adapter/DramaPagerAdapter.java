/*
 * Hands out prebuilt lazy fragments as pager pages, taken from a list set through setDramas. Until
 * a list is set, the pager reports zero pages.
 */
package com.lanvelor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.BaseLazyFragment;

import java.util.List;

public class DramaPagerAdapter extends FragmentPagerAdapter {
    private List<BaseLazyFragment> dramas;

    public DramaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be attached before setDramas is
        // called.
        return dramas == null ? 0 : dramas.size();
    }

    @Override
    public Fragment getItem(int position) {
        return dramas.get(position);
    }

    public void setDramas(List<BaseLazyFragment> dramas) {
        // The notify call makes the pager read the new page count.
        this.dramas = dramas;
        this.notifyDataSetChanged();
    }
}
