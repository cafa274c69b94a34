/*
 * A RecyclerView that picks the next focus itself for all four D-pad directions. Each event goes
 * first to an optional intercept listener, then to RecyclerView's own dispatch, and then
 * FocusFinder searches from the focused view in the pressed direction. If a target is found it
 * gets focus; otherwise the list scrolls by one step, and for up and down the same search runs
 * again 20 ms later from the view focused before the scroll. getCurFocusViewIndex gives the layout
 * position of the focused view.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.KeyListener;

import com.fun.tv.go.south.R;

/**
 * Like TvEpgRecyclerView, but it also handles left and right, adds a dimension to the step, and
 * searches again for focus after calling smoothScrollBy.
 */
public class TvRecyclerView extends RecyclerView {

    /**
     * Latest state from the scroll listener, 0 (SCROLL_STATE_IDLE) until the first change.
     */
    private int scrollState;
    private KeyListener interceptListener;
    private String logTag = "FocusRecyclerView";

    public TvRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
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

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (interceptListener != null && interceptListener.onKey(event)) {
            return true;
        }

        boolean handled = super.dispatchKeyEvent(event);
        // final because the delayed runnables below reuse this view as the start of their second
        // search.
        final View currentFocus = findFocus();
        if (currentFocus == null) {
            return handled;
        }

        int childHeight = 0;
        int childWidth = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The vertical step is the first child's height plus the _15px_in720p dimension: a 100
            // px child and a dimension of 20 px give a 120 px scroll.
            childHeight = child.getHeight() + (int) getResources().getDimension(R.dimen._15px_in720p);
            childWidth = child.getWidth();
        }

        // Every key release that gets here is consumed, whatever its key code.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                View upView = FocusFinder.getInstance().findNextFocus(this, currentFocus, View.FOCUS_UP);
                Log.i(logTag, "upView is null:" + (upView == null));
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                Log.e(logTag, "tvrecyclerview KEYCODE_DPAD_UP: " + upView);

                if (upView != null) {
                    upView.requestFocus();
                    return true;
                } else {
                    // canScrollVertically(-1) is false at the top; then super's result is
                    // returned, so an unhandled press can move focus out of the list upward.
                    if (canScrollVertically(-1)) {
                        smoothScrollBy(0, -childHeight);
                        // The second search runs 20 ms after the scroll starts; if it still finds
                        // nothing, focus is left where it was.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View upView = FocusFinder.getInstance().findNextFocus(TvRecyclerView.this, currentFocus, View.FOCUS_UP);
                                if (upView != null) {
                                    upView.requestFocus();
                                }
                            }
                        }, 20);
                    } else {
                        return handled;
                    }
                }

                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.i(logTag, "KEYCODE_DPAD_LEFT");
                View leftView = FocusFinder.getInstance().findNextFocus(this, currentFocus, View.FOCUS_LEFT);
                Log.i(logTag, "leftView is null:" + (leftView == null));
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (leftView != null) {
                    leftView.requestFocus();
                    return true;
                }
                // No view to the left: returns what super returned, as up does at the top.
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                View downView = FocusFinder.getInstance().findNextFocus(this, currentFocus, View.FOCUS_DOWN);
                Log.i(logTag, " downView is null:" + (downView == null));
                if (downView != null) {
                    downView.requestFocus();
                } else {
                    // Down scrolls without checking canScrollVertically and always returns true,
                    // so at the bottom the press never leaves the list.
                    smoothScrollBy(0, childHeight);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View downView = FocusFinder.getInstance().findNextFocus(TvRecyclerView.this, currentFocus, View.FOCUS_DOWN);
                            if (downView != null) {
                                downView.requestFocus();
                            }
                        }
                    }, 20);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                View rightView = FocusFinder.getInstance().findNextFocus(this, currentFocus, View.FOCUS_RIGHT);
                Log.i(logTag, "rightView is null:" + (rightView == null));
                if (rightView != null) {
                    rightView.requestFocus();
                } else {
                    // Right with no target calls smoothScrollBy with one child width and does not
                    // search again afterwards.
                    smoothScrollBy(childWidth, 0);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:

                // Center and all other keys return what super returned.
                break;
        }
        return handled;
    }

    /**
     * With no focused view this returns 0, the same value as when the first position has focus.
     */
    public int getCurFocusViewIndex() {
        View focusChild = findFocus();
        if (null == focusChild) {
            return 0;
        }

        return getChildLayoutPosition(focusChild);
    }


    @Override
    public int getScrollState() {
        return scrollState;
    }

    public void setOnInterceptListener(KeyListener listener) {
        this.interceptListener = listener;
    }
}
