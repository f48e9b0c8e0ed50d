/*
 * STAND-IN replacing ultra-ptr 1.0.11's PtrFrameLayout (in.srain.cube.views.ptr), which lacks
 * setOnDispatchTouchListener(View.OnTouchListener). The served behaviour that the app and the
 * served headers use is kept: a header above one content view; pulling the content down (when the
 * PtrHandler allows it) moves both, and releasing beyond the refresh offset, or autoRefresh, starts
 * the refresh (status PREPARE, then LOADING: the PtrUIHandlers' onUIRefreshPrepare and
 * onUIRefreshBegin, then PtrHandler.onRefreshBegin); refreshComplete ends it once the loading has
 * lasted the loading minimum (onUIRefreshComplete), the header scrolls back and, at the top,
 * onUIReset returns to INIT. The served PtrIndicator, PtrUIHandlerHolder and PtrUIHandlerHook do
 * the bookkeeping, and the ptr_* attributes of the layout are read as before. Scrolls step on the
 * main looper's clock (SystemClock), as do the loading minimum and the closing durations.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrFrameLayout extends ViewGroup {
	public static final byte PTR_STATUS_INIT = 1;
	public static final byte PTR_STATUS_PREPARE = 2;
	public static final byte PTR_STATUS_LOADING = 3;
	public static final byte PTR_STATUS_COMPLETE = 4;
	private static final int AUTO_REFRESH_AT_ONCE = 1, AUTO_REFRESH_LATER = 2;
	/** milliseconds between two steps of a scroll */
	private static final int FRAME_MS = 16;

	protected View mContent;
	private View mHeaderView;
	private final int mHeaderId, mContainerId;
	private int mDurationToClose = 200, mDurationToCloseHeader = 1000;
	private boolean mKeepHeaderWhenRefresh = true, mPullToRefresh;
	private final PtrUIHandlerHolder mPtrUIHandlerHolder = PtrUIHandlerHolder.create();
	private PtrHandler mPtrHandler;
	private final ScrollChecker mScrollChecker;
	private final int mPagingTouchSlop;
	private int mHeaderHeight;
	/**
	 * Nothing public here reads mStatus, unlike ultra-ptr, whose isRefreshing returns whether it
	 * is PTR_STATUS_LOADING.
	 */
	private byte mStatus = PTR_STATUS_INIT;
	/** 0, or how the running refresh was started by autoRefresh */
	private int mAutoRefresh;
	private boolean mDisableWhenHorizontalMove, mPreventForHorizontal, mHasSentCancelEvent;
	private MotionEvent mLastMoveEvent;
	private PtrUIHandlerHook mRefreshCompleteHook;
	private int mLoadingMinTime = 500;
	private long mLoadingStartTime;
	private final PtrIndicator mPtrIndicator = new PtrIndicator();
	private OnTouchListener mDispatchTouchListener;
	private final Runnable mPerformRefreshCompleteDelay = new Runnable() {
		@Override
		public void run() {
			performRefreshComplete();
		}
	};

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Here the ptr_* attributes are the only way to set resistance, refresh ratio, close
		// duration, keep-header and pull-to-refresh (only setDurationToCloseHeader exists
		// besides); ultra-ptr also has setters for each of them.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout, 0, 0);
		mHeaderId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_header, 0);
		mContainerId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_content, 0);
		mPtrIndicator.setResistance(a.getFloat(R.styleable.PtrFrameLayout_ptr_resistance, mPtrIndicator.getResistance()));
		mDurationToClose = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close, mDurationToClose);
		mDurationToCloseHeader = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close_header, mDurationToCloseHeader);
		mPtrIndicator.setRatioOfHeaderHeightToRefresh(a.getFloat(R.styleable.PtrFrameLayout_ptr_ratio_of_header_height_to_refresh,
				mPtrIndicator.getRatioOfHeaderToHeightRefresh()));
		mKeepHeaderWhenRefresh = a.getBoolean(R.styleable.PtrFrameLayout_ptr_keep_header_when_refresh, mKeepHeaderWhenRefresh);
		mPullToRefresh = a.getBoolean(R.styleable.PtrFrameLayout_ptr_pull_to_fresh, mPullToRefresh);
		a.recycle();
		mScrollChecker = new ScrollChecker();
		mPagingTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
	}

	/** Header and content from the ptr_header / ptr_content ids, else the PtrUIHandler child is the header. */
	@Override
	protected void onFinishInflate() {
		int count = getChildCount();
		if (count > 2) throw new IllegalStateException("PtrFrameLayout only can host 2 elements");
		if (count == 2) {
			if (mHeaderId != 0 && mHeaderView == null) mHeaderView = findViewById(mHeaderId);
			if (mContainerId != 0 && mContent == null) mContent = findViewById(mContainerId);
			if (mContent == null || mHeaderView == null) {
				View first = getChildAt(0), second = getChildAt(1);
				if (first instanceof PtrUIHandler) {
					mHeaderView = first;
					mContent = second;
				} else if (second instanceof PtrUIHandler) {
					mHeaderView = second;
					mContent = first;
				} else if (mContent == null && mHeaderView == null) {
					mHeaderView = first;
					mContent = second;
				} else if (mHeaderView == null) {
					mHeaderView = mContent == first ? second : first;
				} else {
					mContent = mHeaderView == first ? second : first;
				}
			}
		} else if (count == 1) {
			mContent = getChildAt(0);
		} else {
			// A frame with no child gets a plain text view as its content, while ultra-ptr's
			// placeholder is also centred, coloured and clickable.
			TextView empty = new TextView(getContext());
			empty.setText("The content view in PtrFrameLayout is empty.");
			mContent = empty;
			addView(mContent);
		}
		if (mHeaderView != null) mHeaderView.bringToFront();
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mScrollChecker.destroy();
		removeCallbacks(mPerformRefreshCompleteDelay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
			mHeaderHeight = mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			mPtrIndicator.setHeaderHeight(mHeaderHeight);
		}
		if (mContent != null) {
			MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
			mContent.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin, lp.height));
		}
	}

	/** The header sits right above the content, which is moved down by the pulled distance. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = mPtrIndicator.getCurrentPosY();
		if (mHeaderView != null) {
			MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
			int left = getPaddingLeft() + lp.leftMargin, top = getPaddingTop() + lp.topMargin + offset - mHeaderHeight;
			mHeaderView.layout(left, top, left + mHeaderView.getMeasuredWidth(), top + mHeaderView.getMeasuredHeight());
		}
		if (mContent != null) {
			MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
			int left = getPaddingLeft() + lp.leftMargin, top = getPaddingTop() + lp.topMargin + offset;
			mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
		}
	}

	/** A listener that sees each touch before the frame does; when it returns true the touch goes no further. */
	public void setOnDispatchTouchListener(OnTouchListener listener) {
		mDispatchTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (mDispatchTouchListener != null && mDispatchTouchListener.onTouch(this, e)) return true;
		if (!isEnabled() || mContent == null || mHeaderView == null) return super.dispatchTouchEvent(e);
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPtrIndicator.onRelease();
			if (mPtrIndicator.hasLeftStartPosition()) {
				onRelease(false);
				if (mPtrIndicator.hasMovedAfterPressedDown()) {
					sendCancelEvent();
					return true;
				}
			}
			return super.dispatchTouchEvent(e);
		case MotionEvent.ACTION_DOWN:
			mHasSentCancelEvent = false;
			mPtrIndicator.onPressDown(e.getX(), e.getY());
			mScrollChecker.abortIfWorking();
			mPreventForHorizontal = false;
			super.dispatchTouchEvent(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mLastMoveEvent != null) mLastMoveEvent.recycle();
			mLastMoveEvent = MotionEvent.obtain(e);
			mPtrIndicator.onMove(e.getX(), e.getY());
			float offsetX = mPtrIndicator.getOffsetX(), offsetY = mPtrIndicator.getOffsetY();
			if (mDisableWhenHorizontalMove && !mPreventForHorizontal && Math.abs(offsetX) > mPagingTouchSlop
					&& Math.abs(offsetX) > Math.abs(offsetY) && mPtrIndicator.isInStartPosition()) {
				mPreventForHorizontal = true;
			}
			if (mPreventForHorizontal) return super.dispatchTouchEvent(e);
			boolean moveDown = offsetY > 0, canMoveUp = mPtrIndicator.hasLeftStartPosition();
			if (moveDown && mPtrHandler != null && !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
				return super.dispatchTouchEvent(e);
			}
			if (moveDown || canMoveUp) {
				movePos(offsetY);
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(e);
	}

	private void movePos(float deltaY) {
		if (deltaY < 0 && mPtrIndicator.isInStartPosition()) return;
		int to = mPtrIndicator.getCurrentPosY() + (int) deltaY;
		if (mPtrIndicator.willOverTop(to)) to = PtrIndicator.POS_START;
		mPtrIndicator.setCurrentPos(to);
		updatePos(to - mPtrIndicator.getLastPosY());
	}

	private void updatePos(int change) {
		if (change == 0) return;
		boolean underTouch = mPtrIndicator.isUnderTouch();
		// the content's children must not take a pull for a press or a click
		if (underTouch && !mHasSentCancelEvent && mPtrIndicator.hasMovedAfterPressedDown()) {
			mHasSentCancelEvent = true;
			sendCancelEvent();
		}
		if (mPtrIndicator.hasJustLeftStartPosition() && mStatus == PTR_STATUS_INIT) {
			mStatus = PTR_STATUS_PREPARE;
			if (mPtrUIHandlerHolder.hasHandler()) mPtrUIHandlerHolder.onUIRefreshPrepare(this);
		}
		if (mPtrIndicator.hasJustBackToStartPosition()) {
			tryToNotifyReset();
			if (underTouch) sendDownEvent();
		}
		if (mStatus == PTR_STATUS_PREPARE) {
			if (underTouch && mAutoRefresh == 0 && mPullToRefresh && mPtrIndicator.crossRefreshLineFromTopToBottom()) {
				tryToPerformRefresh();
			}
			if (mAutoRefresh == AUTO_REFRESH_LATER && mPtrIndicator.hasJustReachedHeaderHeightFromTopToBottom()) {
				tryToPerformRefresh();
			}
		}
		mHeaderView.offsetTopAndBottom(change);
		mContent.offsetTopAndBottom(change);
		invalidate();
		if (mPtrUIHandlerHolder.hasHandler()) mPtrUIHandlerHolder.onUIPositionChange(this, underTouch, mStatus, mPtrIndicator);
	}

	/** After a pull (or the end of an auto-refresh scroll): refresh when far enough, keep the header while loading, else close. */
	private void onRelease(boolean stayForLoading) {
		tryToPerformRefresh();
		if (mStatus == PTR_STATUS_LOADING) {
			if (!mKeepHeaderWhenRefresh) {
				tryScrollBackToTop();
			} else if (mPtrIndicator.isOverOffsetToKeepHeaderWhileLoading() && !stayForLoading) {
				mScrollChecker.tryToScrollTo(mPtrIndicator.getOffsetToKeepHeaderWhileLoading(), mDurationToClose);
			}
		} else if (mStatus == PTR_STATUS_COMPLETE) {
			notifyUIRefreshComplete(false);
		} else {
			tryScrollBackToTop();
		}
	}

	private void tryScrollBackToTop() {
		if (!mPtrIndicator.isUnderTouch()) mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToCloseHeader);
	}

	private void tryToPerformRefresh() {
		if (mStatus != PTR_STATUS_PREPARE) return;
		if ((mPtrIndicator.isOverOffsetToKeepHeaderWhileLoading() && mAutoRefresh != 0) || mPtrIndicator.isOverOffsetToRefresh()) {
			mStatus = PTR_STATUS_LOADING;
			performRefresh();
		}
	}

	private void performRefresh() {
		mLoadingStartTime = SystemClock.uptimeMillis();
		if (mPtrUIHandlerHolder.hasHandler()) mPtrUIHandlerHolder.onUIRefreshBegin(this);
		if (mPtrHandler != null) mPtrHandler.onRefreshBegin(this);
	}

	private void tryToNotifyReset() {
		if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) && mPtrIndicator.isInStartPosition()) {
			if (mPtrUIHandlerHolder.hasHandler()) mPtrUIHandlerHolder.onUIReset(this);
			mStatus = PTR_STATUS_INIT;
			mAutoRefresh = 0;
		}
	}

	private void onPtrScrollEnded() {
		if (mPtrIndicator.hasLeftStartPosition() && mAutoRefresh != 0) onRelease(true);
	}

	/** Ends the refresh, once it has lasted the loading minimum. */
	public final void refreshComplete() {
		if (mRefreshCompleteHook != null) mRefreshCompleteHook.reset();
		long delay = mLoadingMinTime - (SystemClock.uptimeMillis() - mLoadingStartTime);
		if (delay <= 0) performRefreshComplete();
		else postDelayed(mPerformRefreshCompleteDelay, delay);
	}

	private void performRefreshComplete() {
		mStatus = PTR_STATUS_COMPLETE;
		// an auto-refresh scroll still on its way completes the refresh when it ends (onRelease)
		if (mScrollChecker.mIsRunning && mAutoRefresh != 0) return;
		notifyUIRefreshComplete(false);
	}

	private void notifyUIRefreshComplete(boolean ignoreHook) {
		if (mPtrIndicator.hasLeftStartPosition() && !ignoreHook && mRefreshCompleteHook != null) {
			mRefreshCompleteHook.takeOver();
			return;
		}
		if (mPtrUIHandlerHolder.hasHandler()) mPtrUIHandlerHolder.onUIRefreshComplete(this);
		mPtrIndicator.onUIRefreshComplete();
		tryScrollBackToTop();
		tryToNotifyReset();
	}

	/** Starts a refresh as a pull would: at once, or (false) when the header has come fully into view. */
	public void autoRefresh(boolean atOnce) {
		if (mStatus != PTR_STATUS_INIT) return;
		mAutoRefresh = atOnce ? AUTO_REFRESH_AT_ONCE : AUTO_REFRESH_LATER;
		mStatus = PTR_STATUS_PREPARE;
		if (mPtrUIHandlerHolder.hasHandler()) mPtrUIHandlerHolder.onUIRefreshPrepare(this);
		// The scroll always takes mDurationToCloseHeader, as ultra-ptr's autoRefresh(boolean)
		// does; ultra-ptr also offers autoRefresh() and an overload with its own duration, which
		// this stub lacks.
		mScrollChecker.tryToScrollTo(mPtrIndicator.getOffsetToRefresh(), mDurationToCloseHeader);
		if (atOnce) {
			mStatus = PTR_STATUS_LOADING;
			performRefresh();
		}
	}

	/** A hook (MaterialHeader's) that finishes its own animation before the header closes. */
	public void setRefreshCompleteHook(PtrUIHandlerHook hook) {
		mRefreshCompleteHook = hook;
		hook.setResumeAction(new Runnable() {
			@Override
			public void run() {
				notifyUIRefreshComplete(true);
			}
		});
	}

	/** Horizontal drags from the top position are left to the content. */
	public void disableWhenHorizontalMove(boolean disable) {
		mDisableWhenHorizontalMove = disable;
	}

	public void setLoadingMinTime(int time) {
		mLoadingMinTime = time;
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		mPtrHandler = ptrHandler;
	}

	public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
		PtrUIHandlerHolder.addHandler(mPtrUIHandlerHolder, ptrUIHandler);
	}

	public void setDurationToCloseHeader(int duration) {
		mDurationToCloseHeader = duration;
	}

	public int getOffsetToRefresh() {
		return mPtrIndicator.getOffsetToRefresh();
	}

	public boolean isPullToRefresh() {
		return mPullToRefresh;
	}

	public void setHeaderView(View header) {
		if (mHeaderView != null && header != null && mHeaderView != header) removeView(mHeaderView);
		if (header.getLayoutParams() == null) header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHeaderView = header;
		addView(header);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	private void sendCancelEvent() {
		if (mLastMoveEvent == null) return;
		MotionEvent last = mLastMoveEvent;
		MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime() + ViewConfiguration.getLongPressTimeout(),
				MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());
		super.dispatchTouchEvent(e);
		e.recycle();
	}

	private void sendDownEvent() {
		if (mLastMoveEvent == null) return;
		MotionEvent last = mLastMoveEvent;
		MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_DOWN, last.getX(), last.getY(),
				last.getMetaState());
		super.dispatchTouchEvent(e);
		e.recycle();
	}

	public static class LayoutParams extends MarginLayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/** Moves the header to a position over a duration, one step every FRAME_MS. */
	private class ScrollChecker implements Runnable {
		private final Scroller mScroller = new Scroller(getContext());
		private int mLastY;
		boolean mIsRunning;

		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset() && !mScroller.isFinished();
			int y = mScroller.getCurrY();
			movePos(y - mLastY);
			mLastY = y;
			if (more) {
				// Each step waits FRAME_MS on the view's handler, whereas ultra-ptr's
				// ScrollChecker reposts itself with post(this) and so steps once per looper turn.
				postDelayed(this, FRAME_MS);
			} else {
				reset();
				onPtrScrollEnded();
			}
		}

		private void reset() {
			mIsRunning = false;
			mLastY = 0;
			removeCallbacks(this);
		}

		void destroy() {
			reset();
			if (!mScroller.isFinished()) mScroller.forceFinished(true);
		}

		void abortIfWorking() {
			if (mIsRunning) {
				destroy();
				onPtrScrollEnded();
			}
		}

		void tryToScrollTo(int to, int duration) {
			if (mPtrIndicator.isAlreadyHere(to)) return;
			destroy();
			mScroller.startScroll(0, 0, 0, to - mPtrIndicator.getCurrentPosY(), duration);
			mIsRunning = true;
			postDelayed(this, FRAME_MS);
		}
	}
}
