/*
 * Draws a grey full circle as a track, and over it an arc that grows clockwise from the top as a
 * linear animator moves mAngle from 0 to 360 over DURATION, with mCenterText centred in the
 * middle. The animator also reports to the OnRingListener: onStart when it begins, onDoing with
 * each new angle and onDone at the end. The ring is fitted into a square of the view's shorter
 * side, inset by half the stroke width plus the shadow space.
 */
package com.belmemex.paoke.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belmemex.paoke.R;

/**
 * A ring drawn clockwise from the top over DURATION once start() is called, with a text in its
 * centre. The listener hears the start, each step and the end with the swept angle.
 */
public class MyCustomprogreesbar extends View {
	/**
	 * In milliseconds. At linear speed the angle grows by 0.072 degrees per ms, so it reaches 90
	 * degrees after 1250 ms.
	 */
	public static final long DURATION = 5000;
	private float mAngle;
	private String mCenterText = "";
	private OnRingListener mListener;
	private final float mStrokeWidth;
	private final float mShadowSpace;
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public MyCustomprogreesbar(Context context) {
		this(context, null);
	}

	public MyCustomprogreesbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCustomprogreesbar);
		mStrokeWidth = a.getDimension(R.styleable.MyCustomprogreesbar_outerStrokeWidth, dp(6));
		mShadowSpace = a.getDimension(R.styleable.MyCustomprogreesbar_shadowSpace, dp(4));
		mRingPaint.setColor(a.getColor(R.styleable.MyCustomprogreesbar_tintColor, 0xFFFF8F00));
		a.recycle();
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mRingPaint.setStrokeCap(Paint.Cap.ROUND);
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(mStrokeWidth);
		mTrackPaint.setColor(0xFFE8E8E8);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(0xFF666666);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
	}

	public void setOnRingChangedListener(OnRingListener listener) {
		mListener = listener;
	}

	public void setCenterText(String text) {
		// Null is stored as an empty string, so onDraw always has a string to draw.
		mCenterText = text == null ? "" : text;
		invalidate();
	}

	/**
	 * Sweeps the ring from 0 to 360 degrees.
	 */
	public void start() {
		// The animator is local to this call and is not kept in a field.
		ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
		animator.setDuration(DURATION);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mAngle = (Float) animation.getAnimatedValue();
				invalidate();
				if (mListener != null) {
					// onDoing runs once per animation frame, right after the redraw is requested.
					mListener.onDoing(mAngle);
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (mListener != null) {
					mListener.onStart(mAngle);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mListener != null) {
					// onDone reads mAngle, which is 360 after a full run. A cancelled run also
					// ends here, with the angle it had reached.
					mListener.onDone(mAngle);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With the default 6 dp stroke and 4 dp shadow space, the ring's centre line is 3+4 = 7 dp
		// in from each side, so the stroke's outer edge sits 4 dp inside the square.
		float inset = mStrokeWidth / 2 + mShadowSpace;
		float side = Math.min(getWidth(), getHeight());
		// Centres the square: a 200x120 view gives a side of 120, a left of 40 and a top of 0.
		float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		mRect.set(left + inset, top + inset, left + side - inset, top + side - inset);
		canvas.drawArc(mRect, 0, 360, false, mTrackPaint);
		// -90 degrees is the top of the ring, and a positive sweep runs clockwise.
		canvas.drawArc(mRect, -90, mAngle, false, mRingPaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Shifts the baseline by half of ascent plus descent (ascent is negative) so the text is
		// centred vertically on the view's middle.
		canvas.drawText(mCenterText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
	}

	private float dp(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public interface OnRingListener {
		void onStart(float angle);

		void onDoing(float angle);

		void onDone(float angle);
	}
}
