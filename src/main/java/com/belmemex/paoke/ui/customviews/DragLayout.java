/*
 * A ViewDragHelper moves the last child horizontally between 0 and getRange (70% of the width),
 * while earlier children stay in place behind it. Drags, releases and the open and close calls all
 * end in the helper's settling, which computeScroll drives frame by frame, and
 * onViewPositionChanged records the left edge in mMainLeft. onLayout re-applies mMainLeft, so a
 * relayout does not snap the main view back. A tap on the visible part of the open main view
 * closes the drawer.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The drawer: its first child is the menu, its second the main view, which slides right to show
 * the menu behind it (by dragging, or open/close/toggle). A disabled layout does not drag.
 */
public class DragLayout extends FrameLayout {
	/** Part of the width the main view moves when open. */
	private static final float OPEN_RATIO = 0.7f;
	private final ViewDragHelper mDragHelper;
	/** Current left of the main view. */
	private int mMainLeft;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the last child can be grabbed; earlier children never move.
				return child == getMainView();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Example: a width of 1000 gives a range of 700, so a drag to 800 is held at 700
				// and a drag to -20 is held at 0.
				return Math.max(0, Math.min(getRange(), left));
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return getRange();
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mMainLeft = left;
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// Any rightward fling opens and any leftward fling closes. With no velocity, the
				// midpoint decides: with range 700, a left of 400 opens and a left of 350 closes.
				boolean open = xvel > 0 || (xvel == 0 && mMainLeft > getRange() / 2);
				mDragHelper.settleCapturedViewAt(open ? getRange() : 0, 0);
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}
		});
	}

	private View getMainView() {
		return getChildAt(getChildCount() - 1);
	}

	private int getRange() {
		return (int) (getWidth() * OPEN_RATIO);
	}

	public boolean isOpened() {
		// The mMainLeft > 0 test keeps a zero width, where the range and the left edge are both 0,
		// from counting as open.
		return mMainLeft > 0 && mMainLeft >= getRange();
	}

	public void open() {
		open(true);
	}

	public void open(boolean animated) {
		moveMainTo(getRange(), animated);
	}

	public void close() {
		close(true);
	}

	public void close(boolean animated) {
		moveMainTo(0, animated);
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animated) {
		if (isOpened()) {
			close(animated);
		} else {
			open(animated);
		}
	}

	private void moveMainTo(int left, boolean animated) {
		View main = getMainView();
		if (main == null) {
			return;
		}
		// smoothSlideViewTo returns false when the view is already at the target. In that case, or
		// without animation, the view is moved at once and mMainLeft is set by hand, because
		// offsetLeftAndRight does not reach onViewPositionChanged.
		if (animated && mDragHelper.smoothSlideViewTo(main, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			mDragHelper.abort();
			main.offsetLeftAndRight(left - main.getLeft());
			mMainLeft = left;
		}
	}

	@Override
	public void computeScroll() {
		// Each frame advances the settle, and the method asks for another frame until the helper
		// reports it is done.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View main = getMainView();
		// After super.onLayout has placed the main view, it is shifted to mMainLeft, capped at the
		// current range. If the width shrinks from 1000 to 800, an open drawer moves from 700 to
		// 560.
		if (main != null) {
			// Keep the drawer's state across layouts.
			main.offsetLeftAndRight(Math.min(mMainLeft, getRange()) - main.getLeft());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A disabled layout lets every touch pass to its children.
		if (!isEnabled()) {
			return false;
		}
		// An open drawer takes a tap on the main view to close it.
		if (isOpened() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() > mMainLeft) {
			mDragHelper.processTouchEvent(ev);
			return true;
		}
		// Otherwise the helper intercepts only once it detects a drag on the main view.
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		mDragHelper.processTouchEvent(ev);
		// Fires on a tap: an up event with the helper idle, so no drag happened, to the right of
		// the main view's left edge. It closes the drawer with animation.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
				&& isOpened() && ev.getX() > mMainLeft) {
			close();
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
