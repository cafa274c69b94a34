package com.lanvelor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent layer over a poster that, on {@link #startLighting()}, sweeps one diagonal band of
 * light across it from the top left to the bottom right.
 */
public class LightingAnimationView extends View {

    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;
    /** Position of the sweep from 0 to 1; negative while no sweep runs. */
    private float progress = -1f;

    public LightingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLighting() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(a -> {
            progress = a.getAnimatedFraction() < 1f ? (float) a.getAnimatedValue() : -1f;
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float band = w / 3f;
        paint.setShader(new LinearGradient(0, 0, band, band,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 0 || paint.getShader() == null) {
            return;
        }
        // The band covers the points whose x + y lies within 2 * band of the shift, so the shift
        // runs from -2 * band (before the corner) to w + h (past the opposite corner).
        float band = getWidth() / 3f;
        matrix.setTranslate(-2 * band + progress * (getWidth() + getHeight() + 2 * band), 0);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
