/*
 * Frame layout whose size comes entirely from the height it is given, with width set to two thirds
 * of that height. Its children are clipped to a rounded rectangle inside the padding.
 */
package com.lanvelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fun.tv.go.south.R;

public class RatioCornersFrameLayout extends FrameLayout {

    /**
     * Width-to-height factor used in onMeasure; 0.66666 gives roughly a 2:3 portrait box.
     */
    private float aspectRatio = 0.66666F;
    /**
     * Read once in the constructor from a dimension resource; when it is 0 or less, dispatchDraw
     * skips the clipping.
     */
    private int cornerRadius;

    public RatioCornersFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = (int) context.getResources().getDimension(R.dimen._9px_in720p);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            // Rebuilt on every draw, so the clip follows the current size and padding.
            Path path = new Path();
            RectF rect = new RectF(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path, Region.Op.INTERSECT);
        }

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec and both modes are ignored. For example, a height of 300 px gives exactly
        // 199 × 300, because 300 × 0.66666 = 199.998 and the int cast truncates it.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * aspectRatio), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        );
    }
}
