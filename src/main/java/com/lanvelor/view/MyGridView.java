package com.lanvelor.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that keeps its selected cell when focus comes back to it, instead of selecting the
 * cell nearest to the view that had focus before.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Without the previous rect GridView does not look for a closer cell.
        super.onFocusChanged(gainFocus, direction, null);
    }
}
