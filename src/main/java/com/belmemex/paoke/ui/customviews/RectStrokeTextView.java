/*
 * Draws the normal TextView content first, then paints each side of the frame as a filled
 * rectangle on top of it. Per-side widths and colours are read once in the constructor into two
 * parallel arrays ordered left, top, right, bottom. A side whose width is 0 or less is skipped.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belmemex.paoke.R;

/**
 * A TextView framed by a stroke on each side; each side's width and colour can be set apart
 * (leftStrokeWidth, topStrokeColor, ...). By default a 1px grey frame.
 */
public class RectStrokeTextView extends TextView {
	private final float[] mWidths = new float[4]; // left, top, right, bottom
	/**
	 * Colours, in the same side order as mWidths.
	 */
	private final int[] mColors = new int[4];
	private final Paint mPaint = new Paint();

	public RectStrokeTextView(Context context) {
		this(context, null);
	}

	public RectStrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectStrokeTextView);
		int[] widthAttrs = {R.styleable.RectStrokeTextView_leftStrokeWidth, R.styleable.RectStrokeTextView_topStrokeWidth,
				R.styleable.RectStrokeTextView_rightStrokeWidth, R.styleable.RectStrokeTextView_bottomStrokeWidth};
		int[] colorAttrs = {R.styleable.RectStrokeTextView_leftStrokeColor, R.styleable.RectStrokeTextView_topStrokeColor,
				R.styleable.RectStrokeTextView_rightStrokeColor, R.styleable.RectStrokeTextView_bottomStrokeColor};
		for (int i = 0; i < 4; i++) {
			// The defaults apply per side, so a side with no attributes gets a 1px width in the
			// default grey.
			mWidths[i] = a.getDimension(widthAttrs[i], 1);
			mColors[i] = a.getColor(colorAttrs[i], 0xFFD0D0D0);
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Calling super first puts the text under the frame.
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		drawSide(canvas, 0, 0, 0, mWidths[0], h);
		drawSide(canvas, 1, 0, 0, w, mWidths[1]);
		// The right and bottom strips are measured inward from the far edge, so a 3px right side
		// covers x from w-3 to w. Where two strips meet, the one drawn later covers the corner.
		drawSide(canvas, 2, w - mWidths[2], 0, w, h);
		drawSide(canvas, 3, 0, h - mWidths[3], w, h);
	}

	private void drawSide(Canvas canvas, int side, float l, float t, float r, float b) {
		if (mWidths[side] > 0) {
			mPaint.setColor(mColors[side]);
			canvas.drawRect(l, t, r, b, mPaint);
		}
	}
}
