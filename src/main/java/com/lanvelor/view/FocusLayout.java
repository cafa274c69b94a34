package com.lanvelor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.fun.tv.go.south.R;

/**
 * Window-wide overlay that draws a frame around the focused view. It listens to the window's
 * global focus changes and redraws when anything in the window scrolls; it takes neither focus
 * nor touches. With animation on, the frame glides from the old focus to the new one.
 */
public class FocusLayout extends FrameLayout implements ViewTreeObserver.OnGlobalFocusChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::invalidate;
    private final Rect from = new Rect();
    private final Rect target = new Rect();
    private View focusView;
    private boolean useAnime = true;
    /** Share of the way from {@link #from} to the focused view; 1 when no glide runs. */
    private float fraction = 1f;
    private ValueAnimator animator;

    public FocusLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.main_menu_item_text_color));
    }

    public void setUseAnime(boolean useAnime) {
        this.useAnime = useAnime;
    }

    /**
     * Puts the frame on whatever has focus now, e.g. after focus moved while the overlay was
     * hidden.
     */
    public void refresh() {
        moveTo(getRootView().findFocus());
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        moveTo(newFocus);
    }

    private void moveTo(View view) {
        if (animator != null) {
            animator.cancel();
        }
        boolean glide = useAnime && focusView != null && view != null && bounds(focusView, from);
        focusView = view;
        fraction = 1f;
        if (glide) {
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
        invalidate();
    }

    /** The view's bounds in this layout's coordinates; false when it is not on screen. */
    private boolean bounds(View view, Rect out) {
        if (!view.isShown()) {
            return false;
        }
        int[] own = new int[2];
        int[] loc = new int[2];
        getLocationInWindow(own);
        view.getLocationInWindow(loc);
        int left = loc[0] - own[0];
        int top = loc[1] - own[1];
        out.set(left, top, left + view.getWidth(), top + view.getHeight());
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusView == null || !bounds(focusView, target)) {
            return;
        }
        if (fraction < 1f) {
            target.set(step(from.left, target.left), step(from.top, target.top),
                    step(from.right, target.right), step(from.bottom, target.bottom));
        }
        canvas.drawRect(target, paint);
    }

    private int step(int start, int end) {
        return start + Math.round((end - start) * fraction);
    }
}
