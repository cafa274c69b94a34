/*
 * Adapts a RecyclerView to remote-control navigation. After the normal key dispatch it moves focus
 * itself with FocusFinder, and on up and down it scrolls so the newly focused item sits at the
 * vertical centre. getChildDrawingOrder swaps the focused child into the last drawing slot so it
 * paints over its neighbours, which the unclipped children allow to overlap.
 * requestChildRectangleOnScreen scrolls only as far as needed to bring a focused area inside the
 * padding. The down-key path and isLastItemVisible cast the layout manager to LinearLayoutManager.
 */
package com.lanvelor.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterTvRecyclerView extends RecyclerView {
    /**
     * The focused child's index among the attached children, recomputed on each drawing-order
     * call.
     */
    private int focusedIndex;

    public CenterTvRecyclerView(Context context) {
        this(context, null);
    }

    public CenterTvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CenterTvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs, defStyle);
    }

    private void initLayout(Context context, AttributeSet attrs, int defStyle) {
        configureTvDefaults();
    }

    private void configureTvDefaults() {
        // Children get focus first; the list itself takes focus only when no child accepts it.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setHasFixedSize(true);
        setWillNotDraw(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Without this, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true);
        // Unclipped children and padding let a focused item draw beyond its own bounds and the
        // list's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        setClickable(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // With no item animator, data changes are applied without animation.
        setItemAnimator(null);
    }

    private boolean isLastItemVisible(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int childCount = linearLayoutManager.getChildCount();
        int itemCount = linearLayoutManager.getItemCount();
        // Example: 20 items with position 19 among the visible ones gives true. An empty list
        // gives false through the childCount check.
        return childCount > 0 && lastVisibleItemPosition == itemCount - 1;
    }

    @Override
    public int getBaseline() {
        // -1 tells parents this view has no baseline, so baseline alignment skips it.
        return -1;
    }

    private int getFreeHeight() {
        return (getHeight() - getPaddingTop()) - getPaddingBottom();
    }

    private int getFreeWidth() {
        return (getWidth() - getPaddingLeft()) - getPaddingRight();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-ups of back, left and right bypass the handling below and return whatever the normal
        // dispatch returns.
        if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return super.dispatchKeyEvent(event);
        }
        // Normal dispatch runs first so a focused child can react to the key. Its result is
        // returned only where no custom move happens.
        boolean handled = super.dispatchKeyEvent(event);
        View focusedChild = getFocusedChild();
        if (focusedChild == null) {
            return handled;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        } else {
            int keyCode = event.getKeyCode();
            View nextFocus;
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Move focus up and scroll so the new item is centered vertically
                        nextFocus = FocusFinder.getInstance().findNextFocus(this, focusedChild, View.FOCUS_UP);
                        Log.i("TvRecyclerView", "upView is null:" + (nextFocus == null));
                        if (nextFocus != null) {
                            nextFocus.requestFocus();
                            // Difference between the list's centre and the new item's centre.
                            // Example: list height 1000, item top 100, height 200, so 500 - 200 =
                            // 300, and smoothScrollBy gets -300.
                            int height = (getHeight() / 2) - (nextFocus.getBottom() - (nextFocus.getHeight() / 2));
                            smoothScrollBy(0, -height);
                            return true;
                        }
                        return handled;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // When the last item is already on screen, down only scrolls to the last
                        // visible position and skips the centring focus move below.
                        if (isLastItemVisible(this)) {
                            smoothScrollToPosition(getLastVisiblePosition());
                            return handled;
                        }
                        nextFocus = FocusFinder.getInstance().findNextFocus(this, focusedChild, View.FOCUS_DOWN);
                        Log.i("TvRecyclerView", " downView is null:" + (nextFocus == null));
                        if (nextFocus != null) {
                            nextFocus.requestFocus();
                            // Example: a list height of 1000 and a next item with top 700 and
                            // height 200 gives 700 + 100 - 500 = 300, so the list scrolls down 300
                            // to centre it.
                            int height = nextFocus.getTop() + (nextFocus.getHeight() / 2) - (getHeight() / 2);
                            smoothScrollBy(0, height);
                        }
                        // Down is consumed even when no item lies below.
                        return true;
                    } else {
                        return handled;
                    }
                }
                nextFocus = FocusFinder.getInstance().findNextFocus(this, focusedChild, View.FOCUS_RIGHT);
                if (nextFocus != null) {
                    nextFocus.requestFocus();
                } else {
                    // Returning false when nothing lies to the right lets the key continue up to
                    // ancestors.
                    return false;
                }
            } else {
                nextFocus = FocusFinder.getInstance().findNextFocus(this, focusedChild, View.FOCUS_LEFT);
                Log.i("TvRecyclerView", "leftView is null:" + (nextFocus == null));
                if (nextFocus != null) {
                    nextFocus.requestFocus();
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focusedChild = getFocusedChild();
        if (focusedChild != null) {
            // Converts the adapter position to an index among attached children. A negative value
            // keeps the default drawing order.
            this.focusedIndex = getChildAdapterPosition(focusedChild) - getFirstVisiblePosition();
            if (this.focusedIndex < 0) {
                return i;
            }
            int lastSlot = childCount - 1;
            // Swaps two slots: the last slot draws the focused child, and the focused child's slot
            // draws the last child. Example: 5 children with focus at index 1 give the order 0, 4,
            // 2, 3, 1.
            if (i == lastSlot) {
                if (this.focusedIndex > i) {
                    // Clamped so that an index past the attached children is never returned.
                    this.focusedIndex = i;
                }
                return this.focusedIndex;
            } else if (i == this.focusedIndex) {
                return lastSlot;
            }
        }
        return i;
    }

    @Override
    public void setLayoutManager(LayoutManager lp) {
        super.setLayoutManager(lp);
    }

    public int getFirstVisiblePosition() {
        // An empty list reports position 0, the same as a list whose first visible item is item 0.
        if (getChildCount() == 0) {
            return 0;
        }
        return getChildAdapterPosition(getChildAt(0));
    }

    public int getLastVisiblePosition() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }
        return getChildAdapterPosition(getChildAt(childCount - 1));
    }

    @Override
    public boolean hasFocus() {
        return super.hasFocus();
    }

    @Override
    public boolean isInTouchMode() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On API 19 only, the view reports touch mode whenever it lacks focus.
            return !hasFocus() || super.isInTouchMode();
        }
        return super.isInTouchMode();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The parent cleanup runs with or without a layout manager.
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        int paddingLeft = getPaddingLeft();
        int width = getWidth() - getPaddingRight();
        int paddingTop = getPaddingTop();
        int height = getHeight() - getPaddingBottom();
        int left = (child.getLeft() + rect.left);
        int top = (child.getTop() + rect.top);
        int right = left + rect.width();
        int bottom = top + rect.height();
        // Negative left/top and positive right/bottom values give how far the rectangle lies
        // outside the padded area; zero means that edge is inside.
        int offScreenLeft = Math.min(0, left - paddingLeft);
        int offScreenRight = Math.max(0, right - width);
        int offScreenTop = Math.min(0, top - paddingTop);
        int offScreenBottom = Math.max(0, bottom - height);
        boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
        // Example, left-to-right: width 1000, no padding, child left 900 and a 0..200 rect give
        // left 900, right 1100 and offScreenRight 100. offScreenLeft is 0, so dx = min(900, 100) =
        // 100 and the list scrolls by 100.
        boolean canScrollVertically = getLayoutManager().canScrollVertically();
        // Layout direction 1 is right-to-left
        int dx = canScrollHorizontally ?
                ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL ?
                        offScreenRight != 0 ?
                                offScreenRight :
                                Math.max(offScreenLeft, right - width) :
                        offScreenLeft != 0 ?
                                offScreenLeft :
                                Math.min(left - paddingLeft, offScreenRight) : 0;
        int dy = canScrollVertically ? offScreenTop != 0 ? offScreenTop : Math.min(top - paddingTop, offScreenBottom) : 0;
        // Returning false tells the caller that no scroll was needed.
        if (dx == 0 && dy == 0) {
            return false;
        }
        if (immediate) {
            scrollBy(dx, dy);
        } else {
            smoothScrollBy(dx, dy);
        }
        postInvalidate();
        return true;
    }
}
