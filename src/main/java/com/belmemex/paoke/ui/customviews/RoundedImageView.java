/*
 * Paints the ImageView's normal content through a clip path that is rebuilt on every draw from the
 * current size, either an oval or a rounded rectangle. It then strokes a border along the same
 * shape. The shape flag and sizes come from styled attributes, and setCornerRadius changes the
 * radius later and asks for a redraw.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belmemex.paoke.R;

/**
 * An ImageView clipped to rounded corners (riv_corner_radius) or to an oval (riv_oval), with an
 * optional border (riv_border_width, riv_border_color).
 */
public class RoundedImageView extends ImageView {
	private float mCornerRadius;
	private boolean mOval;
	private float mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	/**
	 * Reused on every draw: it first holds the full bounds for the clip and is then inset for the
	 * border.
	 */
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, 0xFFFFFFFF));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilding here means a change of size is followed without any other hook.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// Saving and restoring limits the clip to the image, so the border below is drawn
		// unclipped.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its outline, so insetting by half its width keeps the border
			// inside the view. A 4px border on a 100px view is drawn on the rect from 2 to 98.
			float half = mBorderWidth / 2;
			mRect.inset(half, half);
			if (mOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
			}
		}
	}
}
