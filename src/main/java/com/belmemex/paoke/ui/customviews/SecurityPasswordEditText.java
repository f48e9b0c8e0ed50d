/*
 * A numeric password field that hides its own text and background and draws six boxes instead,
 * putting a dot in one box for each character typed. The length filter caps the text at six
 * characters. getInputnumber returns the text only when all six are present.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input of a 6-digit pay password, drawn as 6 boxes with a dot for each digit typed.
 */
public class SecurityPasswordEditText extends EditText {
	public static final int LENGTH = 6;
	private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SecurityPasswordEditText(Context context) {
		this(context, null);
	}

	public SecurityPasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
		setCursorVisible(false);
		setLongClickable(false);
		// Fully transparent text keeps the typed digits from showing under the boxes.
		setTextColor(0x00000000);
		setBackgroundDrawable(null);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		mBoxPaint.setColor(0xFFCCCCCC);
		mBoxPaint.setStrokeWidth(2);
		mDotPaint.setColor(0xFF333333);
	}

	/**
	 * @return the 6 digits, or null while fewer are typed
	 */
	public String getInputnumber() {
		String text = getText().toString();
		return text.length() == LENGTH ? text : null;
	}

	public void setInputnumber(String number) {
		setText(number);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The width minus one pixel is split into six box widths, so 301px gives boxes of 50px
		// each. Each box starts one pixel to the right of its slot.
		float box = (getWidth() - 1f) / LENGTH;
		float h = getHeight() - 1f;
		int typed = getText().length();
		for (int i = 0; i < LENGTH; i++) {
			canvas.drawRect(i * box + 1, 1, (i + 1) * box, h, mBoxPaint);
			if (i < typed) {
				// The dot radius is a sixth of the smaller of box width and height, and the dot is
				// centred in box i.
				canvas.drawCircle(i * box + box / 2, h / 2, Math.min(box, h) / 6, mDotPaint);
			}
		}
	}
}
