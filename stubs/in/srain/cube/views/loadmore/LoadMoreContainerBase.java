/*
 * STAND-IN replacing cube-sdk 1.0.44's LoadMoreContainerBase (in.srain.cube.views.loadmore), which
 * lacks loadMoreError(int, String) and setHasMore(boolean). Served behaviour kept: the container
 * wraps a list (retrieveAbsListView, the served LoadMoreListViewContainer / GridViewContainer) and
 * adds the footer to it; when the list comes to rest at its end, the next page is asked of the
 * LoadMoreHandler (or, without auto load, the footer offers it); a click on the footer loads too;
 * loadMoreFinish ends a load. Added: loadMoreError ends a load with the error text in the footer
 * (the next load asks again), and setHasMore resets whether there is more to load.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer {
	private AbsListView.OnScrollListener mOnScrollListener;
	private LoadMoreUIHandler mLoadMoreUIHandler;
	private LoadMoreHandler mLoadMoreHandler;
	private boolean mIsLoading;
	private boolean mHasMore = true;
	private boolean mAutoLoadMore = true;
	private boolean mShowLoadingForFirstPage = true;
	private boolean mListEmpty = true;
	private View mFooterView;
	private AbsListView mAbsListView;

	public LoadMoreContainerBase(Context context) {
		super(context);
	}

	public LoadMoreContainerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAbsListView = retrieveAbsListView();
		if (mFooterView != null) addFooterView(mFooterView);
		mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean mIsEnd;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(view, scrollState);
				if (scrollState == SCROLL_STATE_IDLE && mIsEnd) onReachBottom();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				mIsEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
	}

	/** The served footer: cube-sdk's "loading..." / "no more" line. */
	public void useDefaultHeader() {
		LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
		footer.setVisibility(GONE);
		setLoadMoreView(footer);
		setLoadMoreUIHandler(footer);
	}

	private void performLoadMore() {
		if (mIsLoading || !mHasMore) return;
		mIsLoading = true;
		if (mLoadMoreUIHandler != null && (!mListEmpty || mShowLoadingForFirstPage)) mLoadMoreUIHandler.onLoading(this);
		if (mLoadMoreHandler != null) mLoadMoreHandler.onLoadMore(this);
	}

	private void onReachBottom() {
		if (mAutoLoadMore) performLoadMore();
		else if (mHasMore && mLoadMoreUIHandler != null) mLoadMoreUIHandler.onWaitToLoadMore(this);
	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {
		mShowLoadingForFirstPage = showLoading;
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	/** The footer that shows the loading state; a click on it loads the next page. */
	@Override
	public void setLoadMoreView(View view) {
		if (mAbsListView == null) {
			mFooterView = view;
			return;
		}
		if (mFooterView != null && mFooterView != view) removeFooterView(mFooterView);
		mFooterView = view;
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performLoadMore();
			}
		});
		addFooterView(view);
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
		mHasMore = hasMore;
		if (mLoadMoreUIHandler != null) mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
	}

	@Override
	public void loadMoreError(int errorCode, String errorMessage) {
		mIsLoading = false;
		if (mLoadMoreUIHandler != null) mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
	}

	/** Whether there is more to load, e.g. again after a fresh first page; the footer follows unless a load runs. */
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		if (!mIsLoading && mLoadMoreUIHandler != null) mLoadMoreUIHandler.onLoadFinish(this, mListEmpty, hasMore);
	}

	protected abstract void addFooterView(View view);

	protected abstract void removeFooterView(View view);

	protected abstract AbsListView retrieveAbsListView();
}
