/*
 * Wraps a MyNewsAdapter, which has getView, getCount and data-set observers, inside a
 * RecyclerView.Adapter. Positions are offset by an optional header, and each news row is built by
 * MyNewsAdapter.getView inside a FrameLayout holder. Every change MyNewsAdapter reports triggers a
 * full refresh here. Data calls pass straight through to MyNewsAdapter, with lists copied to
 * ArrayList<News>. Clicks inside a row are re-reported with the news' index in the data list,
 * while the header icon click is wired here at bind time.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.interfaces.OnUserHeaderClickedListener;

import java.util.ArrayList;

/**
 * The news feed for a RecyclerView: an optional header view, the news rows and an optional footer
 * view (the load-more footer). The rows are those of MyNewsAdapter (without delete), which this
 * adapter holds the data in and reports its clicks through.
 */
public class RecyclerHeaderAndFooterViewAdapter<T extends News> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_FOOTER = 2;
	private static final int TYPE_NEWS = 3;
	/**
	 * Holds the news data; every count and row here is read from it.
	 */
	private final MyNewsAdapter mNewsAdapter;
	private View mHeaderView;
	private View mFooterView;
	private OnCommentClickedListener mOnCommentClickedListener;
	private OnForwardClickedListener mOnForwardClickedListener;
	private OnPraiseClickedListener mOnPraiseClickedListener;
	private OnImgClickedListener mOnImgClickedListener;
	private OnUserHeaderClickedListener mOnUserHeaderClickedListener;

	public RecyclerHeaderAndFooterViewAdapter(ArrayList<T> datas, Context context) {
		// The list is copied into an ArrayList<News> because MyNewsAdapter takes News rather than
		// T; null is passed on as null.
		mNewsAdapter = new MyNewsAdapter(datas == null ? null : new ArrayList<News>(datas), context, false);
		// Any change MyNewsAdapter reports refreshes every item here, header and footer included.
		mNewsAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
		mNewsAdapter.setOnCommentClickedListener(new MyNewsAdapter.OnCommentClickedListener() {
			@Override
			public void onCommentClicked(News news) {
				if (mOnCommentClickedListener != null) {
					// The position given is indexOf(news) in the data list, without the header
					// offset, and it is -1 if the news is no longer listed.
					mOnCommentClickedListener.onCommentClickedListener(indexOf(news), news);
				}
			}
		});
		mNewsAdapter.setOnForwardClickedListener(new MyNewsAdapter.OnForwardClickedListener() {
			@Override
			public void onForwardClicked(News news) {
				if (mOnForwardClickedListener != null) {
					mOnForwardClickedListener.onForwardClicked(indexOf(news), news);
				}
			}
		});
		mNewsAdapter.setOnAddPraiseClickedListener(new MyNewsAdapter.OnAddPraiseClickedListener() {
			@Override
			public void onAddPraiseClicked(News news) {
				if (mOnPraiseClickedListener != null) {
					mOnPraiseClickedListener.onPraiseClicked(indexOf(news), news);
				}
			}
		});
		mNewsAdapter.setOnImgClickedListener(new MyNewsAdapter.OnImgClickedListener() {
			@Override
			public void onImgClicked(ArrayList<String> imgs, String address, int index) {
				if (mOnImgClickedListener != null) {
					mOnImgClickedListener.onImgClicked(imgs, address, index);
				}
			}
		});
	}

	/**
	 * Found by equals over MyNewsAdapter's list; -1 when absent.
	 */
	private int indexOf(News news) {
		return mNewsAdapter.getDatas().indexOf(news);
	}

	/**
	 * A null header removes it; the full refresh is needed because every news row shifts by one
	 * position.
	 */
	public void setHeaderView(View header) {
		mHeaderView = header;
		notifyDataSetChanged();
	}

	public void setFooterView(View footer) {
		mFooterView = footer;
		notifyDataSetChanged();
	}

	/** @return the number of news */
	public int getDataCount() {
		return mNewsAdapter.getCount();
	}

	/** Replaces the news; null leaves none. */
	public void setData(ArrayList<T> datas) {
		mNewsAdapter.setData(datas == null ? null : new ArrayList<News>(datas));
	}

	/** Appends a page of news. */
	public void addDataToLast(ArrayList<T> datas) {
		mNewsAdapter.addDataToLast(datas == null ? null : new ArrayList<News>(datas));
	}

	/** Puts a new news on top. */
	public void add(T news) {
		mNewsAdapter.addDataToFirst(news);
	}

	public boolean delete(T news) {
		return mNewsAdapter.delete(news);
	}

	/** Takes the praise state of news for the listed news equal to it, if any. */
	public void updateNewsAddPraiseState(T news) {
		// Skipped when no listed news equals it.
		if (indexOf(news) >= 0) {
			mNewsAdapter.updateNewsAddPraiseState(news);
		}
	}

	public void setOnCommentClickedListener(OnCommentClickedListener listener) {
		mOnCommentClickedListener = listener;
	}

	public void setOnForwardClickedListener(OnForwardClickedListener listener) {
		mOnForwardClickedListener = listener;
	}

	public void setOnPraiseClickedListener(OnPraiseClickedListener listener) {
		mOnPraiseClickedListener = listener;
	}

	public void setOnImgGroupClickedListener(OnImgClickedListener listener) {
		mOnImgClickedListener = listener;
	}

	public void setOnHeaderClickedListener(OnUserHeaderClickedListener listener) {
		mOnUserHeaderClickedListener = listener;
	}

	private int headerCount() {
		return mHeaderView == null ? 0 : 1;
	}

	@Override
	public int getItemCount() {
		// For example, a header, 5 news and a footer give 7 items; with neither header nor footer
		// there are just 5.
		return headerCount() + mNewsAdapter.getCount() + (mFooterView == null ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		// With a header and 5 news: position 0 is the header, 1 to 5 are news and 6 is the footer.
		if (position < headerCount()) {
			return TYPE_HEADER;
		}
		return position - headerCount() < mNewsAdapter.getCount() ? TYPE_NEWS : TYPE_FOOTER;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// A header or footer is a single view instance for its type, so if RecyclerView creates a
		// second holder for it, the view is detached from its old parent first, since a view can
		// have only one parent.
		switch (viewType) {
			case TYPE_HEADER:
				view = mHeaderView;
				break;
			case TYPE_FOOTER:
				view = mFooterView;
				break;
			default:
				// A row of MyNewsAdapter goes in here; its type may change on rebinding.
				view = new FrameLayout(parent.getContext());
				break;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Rows take the full width and their own height.
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// RecyclerView.ViewHolder is abstract, hence the empty subclass.
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer views are set up by whoever supplied them, so there is nothing to
		// bind.
		if (getItemViewType(position) != TYPE_NEWS) {
			return;
		}
		int index = position - headerCount();
		FrameLayout container = (FrameLayout) holder.itemView;
		// The container's previous row is handed to getView for reuse; if getView returns a
		// different view, it replaces the old one.
		View old = container.getChildCount() > 0 ? container.getChildAt(0) : null;
		View row = mNewsAdapter.getView(index, old, container);
		if (row != old) {
			container.removeAllViews();
			container.addView(row);
		}
		final News news = mNewsAdapter.getItem(index);
		// Set on every bind so the listener captures the news now at this position; the row must
		// contain this id, or findViewById returns null and this line throws.
		row.findViewById(R.id.iv_view_news_item_user_header_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUserHeaderClickedListener != null) {
					mOnUserHeaderClickedListener.onUserHeadClicked(news.getUser());
				}
			}
		});
	}

	public interface OnCommentClickedListener {
		void onCommentClickedListener(int position, News news);
	}

	public interface OnForwardClickedListener {
		void onForwardClicked(int position, News news);
	}

	public interface OnPraiseClickedListener {
		void onPraiseClicked(int position, News news);
	}

	public interface OnImgClickedListener {
		void onImgClicked(ArrayList<String> imgs, String address, int index);
	}
}
