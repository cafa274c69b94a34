package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that leaves D-pad keys alone: keys move focus inside the page but never turn it, so
 * only the tab bar changes pages.
 */
public class NoKeyFocusViewPager extends ViewPager {

    public NoKeyFocusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }
}
