/*
 * STAND-IN replacing cube-sdk 1.0.44's LoadMoreDefaultFooterView (in.srain.cube.views.loadmore),
 * with the served look and texts (cube-sdk's own layout and strings), plus the error text of a
 * failed load, which a click on the footer retries.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.R;

public class LoadMoreDefaultFooterView extends RelativeLayout implements LoadMoreUIHandler {
	private TextView mTextView;

	public LoadMoreDefaultFooterView(Context context) {
		this(context, null);
	}

	public LoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadMoreDefaultFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(getContext()).inflate(R.layout.cube_views_load_more_default_footer, this);
		mTextView = (TextView) findViewById(R.id.cube_views_load_more_default_footer_text_view);
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		setVisibility(VISIBLE);
		mTextView.setText(R.string.cube_views_load_more_loading);
	}

	/** Hidden while there is more; otherwise tells that the list is empty or complete. */
	@Override
	public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
		if (hasMore) {
			setVisibility(INVISIBLE);
		} else {
			setVisibility(VISIBLE);
			mTextView.setText(empty ? R.string.cube_views_load_more_loaded_empty : R.string.cube_views_load_more_loaded_no_more);
		}
	}

	@Override
	public void onWaitToLoadMore(LoadMoreContainer container) {
		setVisibility(VISIBLE);
		mTextView.setText(R.string.cube_views_load_more_click_to_load_more);
	}

	@Override
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
		setVisibility(VISIBLE);
		mTextView.setText(errorMessage != null ? errorMessage : "error " + errorCode);
	}
}
