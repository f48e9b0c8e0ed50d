/*
 * Binds nearby users to recycled rows holding a ViewHolder. Distances are measured from mUser's
 * location, which setUser replaces before redrawing. A follow tap reports the row's position and
 * user to OnAddFollowClickedListener. A row tap reports the user to the base
 * OnItemClickedListener.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.GradeUtils;
import com.belmemex.paoke.utils.LocationUtils;

import java.util.ArrayList;

/**
 * Nearby runners: header, name, age and sex, level, distance from mUser and a follow button for
 * those who are not yet friends (nor mUser himself).
 */
public class PaokeListAdapter extends ListAdapter<User> {
	private User mUser;
	private OnAddFollowClickedListener mOnAddFollowClickedListener;

	public PaokeListAdapter(User user, ArrayList<User> datas, Context context) {
		super(datas, context);
		this.mUser = user;
	}

	/**
	 * Redraws the rows so distances use the new user's location.
	 */
	public void setUser(User user) {
		mUser = user;
		notifyDataSetChanged();
	}

	public void setOnFollowClickedListener(OnAddFollowClickedListener listener) {
		mOnAddFollowClickedListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_paoke_list_item, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final User user = datas.get(position);
		imageLoader.displayImage(user.getUserIcon(), vh.ivIcon);
		vh.tvName.setText(user.getUserName());
		// The text is the age alone; sex shows only through the enabled state set next.
		vh.tvAgeAndSex.setText(String.valueOf(user.getAge()));
		// As in the task rows: enabled only when sex is 0.
		vh.tvAgeAndSex.setEnabled(user.getSex() == 0);
		vh.ivLevel.setImageResource(GradeUtils.getGradeResId(user.getGrade()));
		// Without mUser, or without either location, the distance shows the none string.
		Latlng from = mUser == null ? null : mUser.getLocation();
		Latlng to = user.getLocation();
		if (from != null && to != null) {
			// The result is compared with 1000: 850 is shown with distance_m as 850, and 2400 with
			// distance_km as 2.4.
			double distance = LocationUtils.getWGS84Distance(to.lat, to.lng, from.lat, from.lng);
			vh.tvDistance.setText(distance < 1000 ? String.format(mContext.getString(R.string.distance_m), distance)
					: String.format(mContext.getString(R.string.distance_km), distance / 1000));
		} else {
			vh.tvDistance.setText(mContext.getString(R.string.none));
		}
		// The follow button hides for friends and for mUser's own row, matched by user id.
		boolean isMe = mUser != null && mUser.getUserId() == user.getUserId();
		vh.tvFollow.setVisibility(user.isFriend() || isMe ? View.GONE : View.VISIBLE);
		// Both listeners are rebuilt on every bind so a recycled row reports its current position
		// and user.
		vh.tvFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnAddFollowClickedListener != null) {
					mOnAddFollowClickedListener.onAddFollowClicked(position, user);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickedListener != null) {
					onItemClickedListener.onClicked(user);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivIcon;
		ImageView ivLevel;
		TextView tvName;
		TextView tvAgeAndSex;
		TextView tvDistance;
		TextView tvFollow;

		ViewHolder(View v) {
			ivIcon = (ImageView) v.findViewById(R.id.iv_view_paoke_list_item_icon);
			ivLevel = (ImageView) v.findViewById(R.id.iv_view_paoke_list_item_level);
			tvName = (TextView) v.findViewById(R.id.tv_view_paoke_list_item_name);
			tvAgeAndSex = (TextView) v.findViewById(R.id.tv_view_paoke_list_item_age_and_sex);
			tvDistance = (TextView) v.findViewById(R.id.tv_view_paoke_list_item_distance);
			tvFollow = (TextView) v.findViewById(R.id.tv_view_paoke_list_item_follow);
		}
	}

	public interface OnAddFollowClickedListener {
		void onAddFollowClicked(int position, User user);
	}
}
