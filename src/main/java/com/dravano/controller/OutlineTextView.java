package com.dravano.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws centred text twice, first with a stroke paint and then with a fill paint, to give an
 * outline. The outline width and colour come from setShadowLayer's radius and colour.
 */
public class OutlineTextView extends TextView {
	private TextPaint fillPaint;
	private TextPaint strokePaint;
	private String text = "";
	private float strokeWidth;
	private int strokeColor;
	private int ascent = 0;
	private int fillColor;
	private float lineSpacingMultiplier=1.0f;
	private float lineSpacingExtra=0.0f;
	private boolean includePad=true;

	public OutlineTextView(Context context) {
		super(context);
		setupPaints();
	}

	/**
	 * Text size and typeface are read from TextView. Every setter calls this after its super call
	 * so that the paints pick up the new values.
	 */
	private void setupPaints() {
		fillPaint = new TextPaint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTextSize(getTextSize());
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setTypeface(getTypeface());

		strokePaint = new TextPaint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(getTextSize());
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setTypeface(getTypeface());
		strokePaint.setStrokeWidth(strokeWidth);
	}

	private int measureHeight(int measureSpec, int lineCount) {
		int preferred;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// ascent() is negative, so -ascent + descent gives the height of one line.
		ascent = (int) strokePaint.ascent();
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			preferred = specSize;
		} else {
			// Measure the height of the wrapped lines
			preferred = (int) (-ascent + strokePaint.descent()) * lineCount
				+ getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				preferred = Math.min(preferred, specSize);
			}
		}
		return preferred;
	}

	private int measureWidth(int measureSpec) {
		int preferred;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			preferred = specSize;
		} else {
			// Measure the text
			preferred = (int) strokePaint.measureText(getText().toString()) + getPaddingLeft()
				+ getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				preferred = Math.min(preferred, specSize);
			}
		}
		return preferred;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		fillPaint.setColor(getCurrentTextColor());
		StaticLayout strokeLayout = new StaticLayout(
			getText(),
			strokePaint,
			getWidth(),
			Layout.Alignment.ALIGN_CENTER,
			lineSpacingMultiplier,//lineSpacingMultiplier
			lineSpacingExtra,//lineSpacingExtra
			includePad
		);
		// The stroke is drawn first so the fill covers its inner half, leaving only the outer edge
		// visible.
		strokeLayout.draw(canvas);

		StaticLayout textLayout = new StaticLayout(
			getText(),
			fillPaint,
			getWidth(),
			Layout.Alignment.ALIGN_CENTER,
			lineSpacingMultiplier,//lineSpacingMultiplier
			lineSpacingExtra,//lineSpacingExtra
			includePad
		);

		textLayout.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		StaticLayout strokeLayout = new StaticLayout(
			getText(),
			strokePaint,
			measureWidth(widthMeasureSpec),
			Layout.Alignment.ALIGN_CENTER,
			lineSpacingMultiplier,//lineSpacingMultiplier
			lineSpacingExtra,//lineSpacingExtra
			includePad
		);

		// One stroke width is added on each side plus one pixel. For example, a strokeWidth of 2
		// adds 5.
		int stroke=(int)(strokeWidth*2+1);
		// The height is one line's height times the wrapped line count, within the spec, plus the
		// stroke allowance. The layout wraps at the width before the stroke is added.
		setMeasuredDimension(measureWidth(widthMeasureSpec)+stroke, measureHeight(heightMeasureSpec, strokeLayout.getLineCount())+stroke);
	}

	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		super.setShadowLayer(radius, dx, dy, color);
		// The shadow radius doubles as the outline width. The shadow itself is still applied by
		// TextView.
		strokeWidth = radius;
		strokeColor = color;
		requestLayout();
		invalidate();
		// requestLayout() and invalidate() only schedule work, so paints rebuilt afterwards still
		// apply in the next pass.
		setupPaints();
	}

	public void setText(String text) {
		super.setText(text);
		this.text = text.toString();
		requestLayout();
		invalidate();
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// onDraw fills with the current text colour, whichever overload or XML attribute set it.
		fillColor = color;
		invalidate();
		setupPaints();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		requestLayout();
		invalidate();
		setupPaints();
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
		requestLayout();
		invalidate();
		setupPaints();
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
		requestLayout();
		invalidate();
		setupPaints();
	}

	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaints();
	}

	public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPaints();
	}

}
