/*
 * A leanback vertical grid that moves focus itself on D-pad up and down. Each key event first goes
 * to an optional intercept listener; if that consumes it, nothing else runs. Otherwise the grid's
 * own dispatch runs, then FocusFinder searches from the focused view for the next focusable view
 * up or down, and focus moves there or, when none is found, the grid scrolls by one child height.
 * A scroll listener records the latest scroll state, which getScrollState reports.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.KeyListener;

public class TvEpgRecyclerView extends VerticalGridView {

    /**
     * Latest state from the scroll listener, 0 (SCROLL_STATE_IDLE) until the first change.
     */
    private int scrollState;
    private KeyListener interceptListener;
    private String logTag = "FocusRecyclerView";

    public TvEpgRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public TvEpgRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }


    private void initScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (interceptListener != null && interceptListener.onKey(event)) {
            return true;
        }

        // super runs first, so the grid's own handling has already acted before the search below
        // starts from whatever view holds focus now.
        boolean handled = super.dispatchKeyEvent(event);
        View currentFocus = findFocus();
        if (currentFocus == null) {
            return handled;
        }

        // The step size comes from the first attached child. With no children it stays 0, so
        // smoothScrollBy is called with (0, 0).
        int childHeight = 0;
        int childWidth = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            childHeight = child.getHeight();
            childWidth = child.getWidth();
        }

        // Every key release that gets here is consumed, whatever its key code and even if super
        // did not handle it.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                View upView = FocusFinder.getInstance().findNextFocus(this, currentFocus, View.FOCUS_UP);
                Log.i(logTag,  "upView is null:" + (upView == null));
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                // Up and down both return true in every branch, so these presses never leave the
                // grid.
                if (upView != null) {
                    upView.requestFocus();
                } else {
                    // With no focusable view above, smoothScrollBy is called with minus one child
                    // height.
                    smoothScrollBy(0, -childHeight);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                View downView = FocusFinder.getInstance().findNextFocus(this, currentFocus, View.FOCUS_DOWN);
                Log.i(logTag,  " downView is null:" + (downView == null));
                if (downView != null) {
                    downView.requestFocus();
                } else {
                    smoothScrollBy(0, childHeight);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:

                break;
        }
        // Center and all other keys return what super returned.
        return handled;
    }


    @Override
    public int getScrollState() {
        return scrollState;
    }

    public void setOnInterceptListener(KeyListener listener) {
        this.interceptListener = listener;
    }
}
