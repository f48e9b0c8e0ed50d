/*
 * STAND-IN replacing cube-sdk 1.0.44's LoadMoreContainer (in.srain.cube.views.loadmore), which lacks
 * loadMoreError(int, String): the served members, plus the report of a failed load.
 */
package in.srain.cube.views.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {
	void setShowLoadingForFirstPage(boolean showLoading);

	void setAutoLoadMore(boolean autoLoadMore);

	void setOnScrollListener(AbsListView.OnScrollListener l);

	void setLoadMoreView(View view);

	void setLoadMoreUIHandler(LoadMoreUIHandler handler);

	void setLoadMoreHandler(LoadMoreHandler handler);

	/** A load ended: whether it brought nothing, and whether there is more to load. */
	void loadMoreFinish(boolean emptyResult, boolean hasMore);

	/** A load failed; the footer shows the message and the next load asks again. */
	void loadMoreError(int errorCode, String errorMessage);
}
