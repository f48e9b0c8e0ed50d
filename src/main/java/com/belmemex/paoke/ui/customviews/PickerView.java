/*
 * Keeps two values: mSelected is the centred item and mOffset is the pixel shift of the whole
 * wheel during a drag. onTouchEvent adds each finger movement to mOffset and steps mSelected by
 * one each time the shift passes half a row. onDraw lays out every row from these two values. On
 * release the offset returns to 0 and the listener gets the centred item. setData and setSelected
 * also zero the offset, so a change made in code never keeps a half-finished drag.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items (shown by toString()); the one in the middle is selected. Dragging
 * moves the wheel one item per row height; on release the selection is reported.
 */
public class PickerView<T> extends View {
	private final List<T> mData = new ArrayList<T>();
	private int mSelected;
	/** Drag offset of the wheel in pixels, within half a row. */
	private float mOffset;
	/**
	 * Y of the previous touch event; each MOVE adds only the distance moved since then.
	 */
	private float mLastY;
	private final float mRowHeight;
	private final float mMaxTextSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener<T> mOnSelectListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<T> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		// The selection starts in the middle: 5 items select index 2, 4 items also index 2, and an
		// empty list gives min(0, 0) = 0.
		mSelected = Math.min(mData.size() / 2, Math.max(0, mData.size() - 1));
		mOffset = 0;
		invalidate();
	}

	public void setSelected(int index) {
		if (index >= 0 && index < mData.size()) {
			mSelected = index;
			mOffset = 0;
			invalidate();
		}
	}

	public void setSelected(T item) {
		// An item that is not in the list gives indexOf -1, which the range check ignores.
		setSelected(mData.indexOf(item));
	}

	/**
	 * @return the selected item, null while there is no data
	 */
	public T getCurrentSelected() {
		return mData.isEmpty() ? null : mData.get(mSelected);
	}

	public void setOnSelectListener(onSelectListener<T> listener) {
		mOnSelectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		// Rows drawn on each side of the centre. A 360px view with 36px rows gives 360 / 36 / 2 +
		// 1 = 6, one more than fits, so partly visible rows at the edges are still drawn.
		int rows = (int) (getHeight() / mRowHeight / 2) + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = centerY + i * mRowHeight + mOffset;
			// Size and opacity fall off with the distance from the centre.
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f + mRowHeight));
			// Text size runs from 60% of mMaxTextSize at scale 0 to 100% at the centre. The alpha
			// is 0xFF × scale, shifted into the top byte.
			mPaint.setTextSize(mMaxTextSize * (0.6f + 0.4f * scale));
			mPaint.setColor(((int) (0xFF * scale) << 24) | 0x333333);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(String.valueOf(mData.get(index)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Stops a scrolling parent from taking over the gesture while the wheel is
				// dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mOffset += event.getY() - mLastY;
				mLastY = event.getY();
				// Dragging down past half a row selects the item above and takes back one row
				// height. With 36px rows, an offset of 50 becomes 14 and mSelected drops by one.
				// Both loops stop at the list ends, where mOffset can grow past half a row.
				while (mOffset > mRowHeight / 2 && mSelected > 0) {
					mSelected--;
					mOffset -= mRowHeight;
				}
				while (mOffset < -mRowHeight / 2 && mSelected < mData.size() - 1) {
					mSelected++;
					mOffset += mRowHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mOffset = 0;
				invalidate();
				// ACTION_CANCEL also reports. The listener gets whatever is centred, even if it
				// has not changed.
				if (mOnSelectListener != null && !mData.isEmpty()) {
					mOnSelectListener.onSelect(mData.get(mSelected));
				}
				break;
		}
		// Consuming every event, ACTION_DOWN included, is what makes the later MOVE and UP events
		// arrive here.
		return true;
	}

	public interface onSelectListener<T> {
		void onSelect(T text);
	}
}
