/*
 * Binds each AboutMeNews to a recycled row. The row shows the acting user's header and name, an
 * action label taken from ACTIONS by type, optional content and a fuzzy time. Below that it shows
 * the news acted on, drawn by showParentNews. Row views are looked up once per inflated row and
 * cached as a ViewHolder in the row's tag. Clicks on the header, the reply text and each parent
 * picture go to the listeners given through the three setters. Each handler reads its field when
 * clicked, so a listener may be set after binding, and an unset one makes the click do nothing.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.AboutMeNews;
import com.belmemex.paoke.entities.News;
import com.belmemex.paoke.entities.TaskNews;
import com.belmemex.paoke.entities.TextAndImgNews;
import com.belmemex.paoke.entities.TextNews;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.interfaces.OnUserHeaderClickedListener;
import com.belmemex.paoke.utils.FuzzyDateTimeFormatter;

import java.util.ArrayList;

/**
 * What others did on my news: who, what (comment, reply, praise, forward) and when, with the news
 * acted on below (its text or task and its pictures).
 */
public class AboutMeNewsAdapter extends ListAdapter<AboutMeNews> {
	/**
	 * Indexed by type - 1, so type 1 takes the first label and type 4 the last.
	 */
	private static final String[] ACTIONS = {"评论了你", "回复了你", "赞了你的动态", "转发了你的动态"};
	private OnImgClickedListener mOnImgClickedListener;
	private OnReplyClickedListener mOnReplyClickedListener;
	private OnUserHeaderClickedListener mOnUserHeaderClickedListener;

	public AboutMeNewsAdapter(ArrayList<AboutMeNews> datas, Context context) {
		super(datas, context);
	}

	public void setOnImgClickedListener(OnImgClickedListener listener) {
		mOnImgClickedListener = listener;
	}

	public void setOnReplyClickedListener(OnReplyClickedListener listener) {
		mOnReplyClickedListener = listener;
	}

	public void setOnUserHeaderClickedListener(OnUserHeaderClickedListener listener) {
		mOnUserHeaderClickedListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a new row is inflated and searched for its children; a recycled row brings its
		// ViewHolder back through its tag.
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_about_me_news_list_item, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final AboutMeNews data = datas.get(position);
		final User user = data.getUser();
		if (user != null) {
			imageLoader.displayImage(user.getUserIcon(), vh.ivHeader);
			vh.tvUserName.setText(user.getUserName());
		}
		int type = data.getType();
		// Example: type 2 gives ACTIONS[1], while type 0 or 5 falls outside 1..ACTIONS.length and
		// sets null, which empties the label.
		vh.tvAction.setText(type >= 1 && type <= ACTIONS.length ? ACTIONS[type - 1] : null);
		vh.tvContent.setText(data.getContent());
		// Null or empty content hides the view, so the row closes up instead of keeping a blank
		// line.
		vh.tvContent.setVisibility(data.getContent() == null || data.getContent().length() == 0 ? View.GONE : View.VISIBLE);
		vh.tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(mContext, data.getTime()));
		showParentNews(vh, data.getParentNews());
		// Handlers are set on every bind and capture this position's user and data, so a recycled
		// row never reports an earlier item.
		vh.ivHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUserHeaderClickedListener != null) {
					mOnUserHeaderClickedListener.onUserHeadClicked(user);
				}
			}
		});
		vh.tvReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnReplyClickedListener != null) {
					mOnReplyClickedListener.onReplyClicked(data);
				}
			}
		});
		return convertView;
	}

	/**
	 * TextNews gives its text, TextAndImgNews its text and pictures, and a TaskNews with a task
	 * gives the task name. Any other news, including null, sets null text and leaves every picture
	 * slot hidden.
	 */
	private void showParentNews(ViewHolder vh, News news) {
		String text = null;
		ArrayList<String> imgs = null;
		if (news instanceof TextNews) {
			text = ((TextNews) news).getText();
		} else if (news instanceof TextAndImgNews) {
			text = ((TextAndImgNews) news).getText();
			imgs = ((TextAndImgNews) news).getImgs();
		} else if (news instanceof TaskNews && ((TaskNews) news).getTask() != null) {
			text = ((TaskNews) news).getTask().getTaskName();
		}
		vh.tvParentContent.setText(text);
		// The layout's fixed picture slots cap how many pictures show. With say 3 slots and 5
		// pictures, slots 0 to 2 show pictures 0 to 2. With 1 picture, slots 1 and 2 are hidden
		// and lose their listener, so a recycled slot cannot report an old picture.
		for (int i = 0; i < vh.llParentImgs.getChildCount(); i++) {
			ImageView iv = (ImageView) vh.llParentImgs.getChildAt(i);
			if (imgs != null && i < imgs.size()) {
				iv.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imgs.get(i), iv);
				iv.setOnClickListener(new ImgClickedListener(imgs, i));
			} else {
				iv.setVisibility(View.GONE);
				iv.setOnClickListener(null);
			}
		}
	}

	/**
	 * Keeps one slot's picture list and index, so a click reports the whole list, the clicked
	 * address and its index.
	 */
	private class ImgClickedListener implements View.OnClickListener {
		private final ArrayList<String> mImgs;
		private final int mIndex;

		ImgClickedListener(ArrayList<String> imgs, int index) {
			mImgs = imgs;
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			if (mOnImgClickedListener != null) {
				mOnImgClickedListener.onImgClicked(mImgs, mImgs.get(mIndex), mIndex);
			}
		}
	}

	private static class ViewHolder {
		ImageView ivHeader;
		TextView tvUserName;
		TextView tvAction;
		TextView tvContent;
		TextView tvTime;
		TextView tvReply;
		TextView tvParentContent;
		LinearLayout llParentImgs;

		ViewHolder(View v) {
			ivHeader = (ImageView) v.findViewById(R.id.iv_view_about_me_news_list_item_user_header);
			tvUserName = (TextView) v.findViewById(R.id.tv_view_about_me_news_list_item_user_name);
			tvAction = (TextView) v.findViewById(R.id.tv_view_about_me_news_list_item_action);
			tvContent = (TextView) v.findViewById(R.id.tv_view_about_me_news_list_item_content);
			tvTime = (TextView) v.findViewById(R.id.tv_view_about_me_news_list_item_time);
			tvReply = (TextView) v.findViewById(R.id.tv_view_about_me_news_list_item_reply);
			// The parent text and pictures are looked up inside their container.
			View container = v.findViewById(R.id.fl_view_about_me_news_list_item_container);
			tvParentContent = (TextView) container.findViewById(R.id.tv_view_about_me_news_list_item_parent_content);
			llParentImgs = (LinearLayout) container.findViewById(R.id.ll_view_about_me_news_list_item_parent_imgs);
		}
	}

	public interface OnImgClickedListener {
		void onImgClicked(ArrayList<String> address, String clickedImgAdress, int index);
	}

	public interface OnReplyClickedListener {
		void onReplyClicked(AboutMeNews aboutMeNews);
	}
}
