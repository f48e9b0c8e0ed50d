/*
 * Adapts the cube-sdk LoadMoreContainer contract to a RecyclerView child. A scroll listener calls
 * onReachBottom when scrolling stops at the end, performLoadMore uses mIsLoading and mHasMore to
 * block double or needless loads, and loadMoreFinish or loadMoreError report back. The footer view
 * reaches the adapter whichever of setAdapter and setLoadMoreView comes first. setLayoutManager
 * and setAdapter must both be called, or the end is never detected.
 */
package com.belmemex.paoke.ui.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.belmemex.paoke.adapter.RecyclerHeaderAndFooterViewAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

/**
 * Load more for the RecyclerView inside it: when the list is scrolled to its last item the next
 * page is asked of the LoadMoreHandler (or, without auto load, the footer offers it), and the
 * footer (the load-more view, the adapter's footer) shows the state.
 */
public class LoadMoreRecyclerContainer extends LinearLayout implements LoadMoreContainer {
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private RecyclerHeaderAndFooterViewAdapter<?> mAdapter;
	private View mFooterView;
	private LoadMoreUIHandler mLoadMoreUIHandler;
	private LoadMoreHandler mLoadMoreHandler;
	/**
	 * True from performLoadMore until loadMoreFinish or loadMoreError, and blocks further requests
	 * in between.
	 */
	private boolean mIsLoading;
	private boolean mHasMore = true;
	private boolean mAutoLoadMore = true;
	private boolean mShowLoadingForFirstPage = true;
	/**
	 * Stays true until a finish reports a non-empty result.
	 */
	private boolean mListEmpty = true;

	public LoadMoreRecyclerContainer(Context context) {
		super(context);
	}

	public LoadMoreRecyclerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are RecyclerViews, the last one wins.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof RecyclerView) {
				mRecyclerView = (RecyclerView) getChildAt(i);
			}
		}
		if (mRecyclerView != null) {
			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					// Checked only when scrolling settles, not on every frame, so one stop at the
					// end makes one request.
					if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtEnd()) {
						onReachBottom();
					}
				}
			});
		}
	}

	/** The layout manager of the RecyclerView, which tells the last visible item. */
	public void setLayoutManager(LinearLayoutManager layoutManager) {
		mLayoutManager = layoutManager;
	}

	/** The RecyclerView's adapter, which shows the load-more view as its footer. */
	public void setAdapter(RecyclerHeaderAndFooterViewAdapter<?> adapter) {
		mAdapter = adapter;
		if (mFooterView != null) {
			adapter.setFooterView(mFooterView);
		}
	}

	/** Whether the last row before the footer is shown. */
	private boolean isAtEnd() {
		// An empty list never counts as being at its end.
		if (mLayoutManager == null || mAdapter == null || mAdapter.getDataCount() == 0) {
			return false;
		}
		// The footer takes the last adapter position. If getItemCount is 21 with the footer,
		// lastRow is 19, the position just before it.
		int lastRow = mAdapter.getItemCount() - 1 - (mFooterView != null ? 1 : 0);
		return mLayoutManager.findLastVisibleItemPosition() >= lastRow;
	}

	/** The served footer: cube-sdk's "loading..." / "no more" line. */
	public void useDefaultHeader() {
		LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
		// Starts hidden. It is also set as the UI handler, so its state callbacks are what show
		// it.
		footer.setVisibility(GONE);
		setLoadMoreView(footer);
		setLoadMoreUIHandler(footer);
	}

	private void performLoadMore() {
		// Also covers clicks on the footer made while a load is running or after the last page.
		if (mIsLoading || !mHasMore) {
			return;
		}
		mIsLoading = true;
		// With mShowLoadingForFirstPage false and the list still empty, the request is still made,
		// but the footer does not show the loading state.
		if (mLoadMoreUIHandler != null && (!mListEmpty || mShowLoadingForFirstPage)) {
			mLoadMoreUIHandler.onLoading(this);
		}
		if (mLoadMoreHandler != null) {
			mLoadMoreHandler.onLoadMore(this);
		}
	}

	private void onReachBottom() {
		if (mAutoLoadMore) {
			performLoadMore();
		} else if (mHasMore && mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onWaitToLoadMore(this);
		}
	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {
		mShowLoadingForFirstPage = showLoading;
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	/**
	 * A RecyclerView makes no AbsListView scroll events: the listener is never called.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
	}

	/** The footer that shows the loading state; a click on it loads the next page. */
	@Override
	public void setLoadMoreView(View view) {
		mFooterView = view;
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performLoadMore();
			}
		});
		if (mAdapter != null) {
			mAdapter.setFooterView(view);
		}
	}

	@Override
	public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
		mLoadMoreUIHandler = handler;
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler handler) {
		mLoadMoreHandler = handler;
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		mListEmpty = emptyResult;
		mIsLoading = false;
		// A hasMore of false stops every later performLoadMore until a finish reports more.
		mHasMore = hasMore;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
		}
	}

	@Override
	public void loadMoreError(int errorCode, String errorMessage) {
		// An error keeps mHasMore, so the next stop at the end or a footer click tries again.
		mIsLoading = false;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
		}
	}
}
