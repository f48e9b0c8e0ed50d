/*
 * Reserves mSize pixels after each item through getItemOffsets and paints a light grey rectangle
 * of that size into the gap in onDraw. The rectangle spans the RecyclerView's padded width for
 * VERTICAL_LIST, or its padded height for HORIZONTAL_LIST. The orientation is fixed at
 * construction.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin line between the items of a RecyclerView: below each item for VERTICAL_LIST, right of
 * each item for HORIZONTAL_LIST.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;
	private final int mOrientation;
	private final int mSize;
	private final Paint mPaint = new Paint();

	public DividerItemDecoration(Context context, int orientation) {
		// Any value other than the two constants is rejected here, because the other methods treat
		// every non-vertical value as horizontal.
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
			throw new IllegalArgumentException("invalid orientation " + orientation);
		}
		mOrientation = orientation;
		// Half a dp, truncated, but never less than 1 px. At density 1.0 the 0.5 truncates to 0
		// and the floor gives 1; at density 3.0, 1.5 truncates to 1.
		mSize = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics()));
		mPaint.setColor(0xFFE5E5E5);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == VERTICAL_LIST) {
				// The line starts below the child's bottom margin, which is where the gap from
				// getItemOffsets begins.
				int top = child.getBottom() + lp.bottomMargin;
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
			} else {
				int left = child.getRight() + lp.rightMargin;
				c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			// Every item gets the gap, the last one included.
			outRect.set(0, 0, 0, mSize);
		} else {
			outRect.set(0, 0, mSize, 0);
		}
	}
}
