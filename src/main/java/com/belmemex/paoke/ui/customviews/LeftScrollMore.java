/*
 * Uses the HorizontalScrollView's own scrolling to reveal the hidden area. At scrollX 0 only the
 * main area shows; at scrollX equal to getBlackWidth all of the hidden area shows. mOpened
 * remembers the target so that onLayout can re-apply it, mMenuState switches all touch handling
 * off, and each finger release snaps to one of the two ends and notifies the listener. The hidden
 * width is measured from the laid-out children, so it is 0 before layout.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A list row that slides left to show the area (the "black", e.g. a delete button) at the end of
 * its only child, a horizontal LinearLayout whose first child is the row's main area. A slide past
 * half that area opens it, a shorter one closes it.
 */
public class LeftScrollMore extends HorizontalScrollView {
	public enum LeftSlidingMenuState {
		/** the row can slide */
		open,
		/** the row does not slide */
		close
	}

	/**
	 * Starts as open, which means sliding is enabled.
	 */
	private LeftSlidingMenuState mMenuState = LeftSlidingMenuState.open;
	private boolean mOpened;
	private OnSlideStateChangedListener mListener;

	public LeftScrollMore(Context context) {
		this(context, null);
	}

	public LeftScrollMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Sizes the hidden area (every child of the inner layout after the main area), in dp; -1 keeps
	 * the match_parent height.
	 */
	public void setBlackWidth(int widthDp, int heightDp) {
		ViewGroup inner = getInner();
		if (inner == null) {
			return;
		}
		// Starts at 1 to skip the main area, and gives every later child the same size.
		for (int i = 1; i < inner.getChildCount(); i++) {
			View black = inner.getChildAt(i);
			ViewGroup.LayoutParams lp = black.getLayoutParams();
			lp.width = dp(widthDp);
			lp.height = heightDp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(heightDp);
			black.setLayoutParams(lp);
		}
	}

	public void setMenuState(LeftSlidingMenuState state) {
		mMenuState = state;
		// Disabling also snaps the row shut at once, without a listener call.
		if (state == LeftSlidingMenuState.close) {
			promptlyCloseBlack();
		}
	}

	public void setOnSlideStateChangeListener(OnSlideStateChangedListener listener) {
		mListener = listener;
	}

	/** Shows the hidden area at once, without telling the listener. */
	public void promptlyShowBlack() {
		mOpened = true;
		scrollTo(getBlackWidth(), 0);
	}

	/** Hides the hidden area at once, without telling the listener. */
	public void promptlyCloseBlack() {
		mOpened = false;
		scrollTo(0, 0);
	}

	/** Slides the hidden area away and tells the listener. */
	public void closeBlack() {
		mOpened = false;
		smoothScrollTo(0, 0);
		if (mListener != null) {
			mListener.onClosed();
		}
	}

	private void openBlack() {
		mOpened = true;
		smoothScrollTo(getBlackWidth(), 0);
		if (mListener != null) {
			mListener.onOpened();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Before the first layout scrollTo has nothing to scroll; apply the state now.
		scrollTo(mOpened ? getBlackWidth() : 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With sliding disabled, the children get every touch.
		return mMenuState == LeftSlidingMenuState.open && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuState != LeftSlidingMenuState.open) {
			// Returning false leaves the gesture to the parent.
			return false;
		}
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// Both release and cancel snap. With a hidden width of 160, a scrollX past 80 opens and 80
		// or less closes. Every snap calls the listener, even when the state does not change.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Ends where the slide points to, not where a fling would take it.
			if (getScrollX() > getBlackWidth() / 2) {
				openBlack();
			} else {
				closeBlack();
			}
		}
		return handled;
	}

	private ViewGroup getInner() {
		return getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : null;
	}

	private int getBlackWidth() {
		ViewGroup inner = getInner();
		if (inner == null || inner.getChildCount() < 2) {
			return 0;
		}
		// The hidden width is the inner layout's width minus its first child's width: a 560 px
		// inner layout with a 400 px main area gives 160.
		return inner.getWidth() - inner.getChildAt(0).getWidth();
	}

	private int dp(int dp) {
		// Truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public interface OnSlideStateChangedListener {
		void onOpened();

		void onClosed();
	}
}
