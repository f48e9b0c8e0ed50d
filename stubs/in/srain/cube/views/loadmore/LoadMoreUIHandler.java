/*
 * STAND-IN replacing cube-sdk 1.0.44's LoadMoreUIHandler (in.srain.cube.views.loadmore): the served
 * members, plus onLoadError for LoadMoreContainer.loadMoreError.
 */
package in.srain.cube.views.loadmore;

public interface LoadMoreUIHandler {
	void onLoading(LoadMoreContainer container);

	void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);

	void onWaitToLoadMore(LoadMoreContainer container);

	void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
