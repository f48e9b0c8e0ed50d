/*
 * Draws three coloured dots spaced 120 degrees apart on a circle around the view's centre, and
 * turns them with a ValueAnimator that repeats forever. Attaching to a window starts the animator
 * and detaching cancels it. Each animation frame stores the angle in mRotation and invalidates,
 * and onDraw places the dots from that angle and the view's current size. The colours come from
 * XML attributes, with defaults.
 */
package com.belmemex.paoke.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belmemex.paoke.R;

/**
 * A waiting spinner: three dots (color1, color2, color3) circling the centre while the view is
 * attached, until stopAnim().
 */
public class CircleProgress extends View {
	/**
	 * Time for one full turn, in milliseconds.
	 */
	private static final long ROUND_DURATION = 1200;
	private final int[] mColors = new int[3];
	/** Radius of the circle the dots run on, as a fraction of half the view's shorter side. */
	private float mRadius = 0.6f;
	private float mRotation;
	private ValueAnimator mAnimator;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs is null when the one-argument constructor is used, and the three defaults then
		// apply.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
		mColors[0] = a.getColor(R.styleable.CircleProgress_color1, 0xFFFF8F00);
		mColors[1] = a.getColor(R.styleable.CircleProgress_color2, 0xFFE50150);
		mColors[2] = a.getColor(R.styleable.CircleProgress_color3, 0xFF3F88F2);
		a.recycle();
	}

	/**
	 * @param radius fraction (0..1) of half the view's shorter side
	 */
	public void setRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	private void startAnim() {
		// Cancels any running animator first, so that a second attach does not leave two animators
		// driving mRotation.
		stopAnim();
		mAnimator = ValueAnimator.ofFloat(0, 360);
		mAnimator.setDuration(ROUND_DURATION);
		// Linear and infinite gives a constant speed of 360 degrees per 1200 ms, which is 0.3
		// degrees per millisecond.
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mRotation = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	public void stopAnim() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnim();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here ends the infinite animator, which would otherwise keep calling
		// invalidate.
		stopAnim();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 100x80 view gives half 40 and, with mRadius 0.6, an orbit of 24 and a dot
		// radius of (40-24)*0.8 = 12.8. With mRadius 1 the dot falls to its 1 px floor.
		float half = Math.min(getWidth(), getHeight()) / 2f;
		float orbit = half * mRadius;
		float dot = Math.max(1f, (half - orbit) * 0.8f);
		for (int i = 0; i < 3; i++) {
			// Adding i*120 spaces the dots evenly. Angle 0 is to the right of centre, and the
			// angle grows clockwise because screen y points down.
			double angle = Math.toRadians(mRotation + i * 120);
			mPaint.setColor(mColors[i]);
			canvas.drawCircle(getWidth() / 2f + (float) (orbit * Math.cos(angle)),
					getHeight() / 2f + (float) (orbit * Math.sin(angle)), dot, mPaint);
		}
	}
}
