/*
 * Draws one digit wheel from the float mPosition. scrollToNumber animates mPosition from wherever
 * it is to the target, and each frame stores the new value and invalidates. onDraw paints the two
 * digits that straddle mPosition, shifted up by its fractional part. onMeasure sizes the view to
 * one "0" glyph plus padding.
 */
package com.belmemex.paoke.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One digit (0..9) that rolls to a new value like an odometer wheel.
 */
public class NumberScroller extends View {
	/**
	 * Milliseconds per digit travelled, so rolling from 2 to 7 lasts 5 × 120 = 600 ms.
	 */
	private static final long DURATION_PER_DIGIT = 120;
	/** Current position on the wheel; 3.5 is halfway from 3 to 4. */
	private float mPosition;
	private ValueAnimator mAnimator;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberScroller(Context context) {
		this(context, null);
	}

	public NumberScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xFF333333);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics()));
	}

	/**
	 * Rolls up to digit (0..9).
	 */
	public void scrollToNumber(int digit) {
		// Input outside 0..9 is clamped: 12 rolls to 9 and -3 to 0.
		final int target = Math.max(0, Math.min(9, digit));
		if (mAnimator != null) {
			// Cancelling leaves mPosition where the previous roll stopped, so the new roll starts
			// from that point instead of jumping.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mPosition, target);
		mAnimator.setDuration((long) (Math.abs(target - mPosition) * DURATION_PER_DIGIT));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPosition = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int w = (int) mPaint.measureText("0") + getPaddingLeft() + getPaddingRight();
		int h = (int) (fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip hides the part of each digit that has moved out of the cell.
		canvas.clipRect(0, 0, getWidth(), getHeight());
		int low = (int) Math.floor(mPosition);
		float fraction = mPosition - low;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
		float x = getWidth() / 2f;
		// At mPosition 3.25 the 3 is lifted by a quarter of the height and the 4 sits three
		// quarters of the height below it, so both rise together as the position grows.
		canvas.drawText(String.valueOf(low), x, baseline - fraction * getHeight(), mPaint);
		if (fraction > 0) {
			canvas.drawText(String.valueOf(low + 1), x, baseline + (1 - fraction) * getHeight(), mPaint);
		}
	}
}
