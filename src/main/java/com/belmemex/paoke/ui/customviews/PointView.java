/*
 * Turns a TextView into a circular count badge. The constructor builds the oval background, text
 * size and padding from styled attributes. setNumber chooses the text and the visibility.
 * onMeasure squares the measured size so the oval stays a circle.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.belmemex.paoke.R;

/**
 * A red round badge with an unread count; hidden while the count is 0. Counts above 99 show
 * "99+".
 */
public class PointView extends TextView {
	public PointView(Context context) {
		this(context, null);
	}

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PointView);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(a.getColor(R.styleable.PointView_tipColor, 0xFFFF3B30));
		setBackgroundDrawable(bg);
		// getDimensionPixelSize uses the default as a pixel count, so without the attribute the
		// padding is 4 raw pixels.
		int padding = a.getDimensionPixelSize(R.styleable.PointView_tipPadding, 4);
		setPadding(padding, padding, padding, padding);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.PointView_tipTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics())));
		a.recycle();
		setTextColor(0xFFFFFFFF);
		setGravity(Gravity.CENTER);
		// Starting at 0 keeps the badge GONE until a positive count arrives.
		setNumber(0);
	}

	public void setNumber(int number) {
		// A negative number gets its digits as text, but the next line hides it, just as it hides
		// 0.
		setText(number > 99 ? "99+" : String.valueOf(number));
		setVisibility(number > 0 ? VISIBLE : GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Round: as wide as high at least.
		int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(side, side);
	}
}
