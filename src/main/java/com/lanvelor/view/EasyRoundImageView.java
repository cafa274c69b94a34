/*
 * Draws its image clipped to a rounded rectangle. The corner radius is read once, the clip path is
 * rebuilt on every size change, and onDraw applies the clip around the ImageView's own drawing.
 */
package com.lanvelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fun.tv.go.south.R;

/**
 * ImageView whose picture is clipped to rounded corners (the radius of RatioCornersFrameLayout).
 */
public class EasyRoundImageView extends ImageView {

    private final Path path = new Path();
    private final float cornerRadius;

    public EasyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getDimension returns pixels for the current density. The radius is read only here, so
        // changing it needs a new view.
        cornerRadius = context.getResources().getDimension(R.dimen._9px_in720p);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resetting first matters: otherwise each resize would add another rectangle to the path.
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore pair limits the clip to the image drawing, so it does not reach
        // anything drawn after onDraw.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
