/*
 * Lists received tasks on BaseAdapter with a plain List, apart from the shared ListAdapter.
 * setData replaces the list and resets map to false for every position, so callers read selections
 * from getMap by position. isEditReceivingtask shows or hides the check images, and tapping one
 * flips its entry and redraws.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.PersonaldataGsonModle;
import com.belmemex.paoke.entities.ReceivingtaskGsonModle;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.utils.GradeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * My received tasks as the server lists them. In edit mode each row shows a check image; the
 * check state is kept by position in getMap(), which holds an entry for every row.
 */
public class MyReceivingtaskListViewAdpter extends BaseAdapter {
	private final Context mContext;
	private List<ReceivingtaskGsonModle> list;
	/**
	 * Keyed by row position, not by task. If the list changes, each key refers to whatever row now
	 * sits there, which is why setData rebuilds the map.
	 */
	private final HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private boolean editMode;

	public MyReceivingtaskListViewAdpter(List<ReceivingtaskGsonModle> list, Context context) {
		this.mContext = context;
		setData(list);
	}

	public void setData(List<ReceivingtaskGsonModle> list) {
		this.list = list;
		map.clear();
		// A null list leaves map empty, and getCount then returns 0.
		for (int i = 0; list != null && i < list.size(); i++) {
			map.put(i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * @return check state by row position
	 */
	public HashMap<Integer, Boolean> getMap() {
		return map;
	}

	public void isEditReceivingtask(boolean edit) {
		editMode = edit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_receivingtask_list_item, parent, false);
		}
		// Money is divided by 100 and shown with two decimals, so 1250 reads ¥12.50.
		ReceivingtaskGsonModle task = list.get(position);
		PersonaldataGsonModle publisher = task.getUser();
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_view_receivingtask_list_item_icon);
		ImageView ivGrade = (ImageView) convertView.findViewById(R.id.img_receivingtask_item_dengji);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_view_receivingtask_list_item_name);
		if (publisher != null) {
			ImageLoader.getInstance().displayImage(publisher.getHeadaddress(), ivIcon);
			ivGrade.setImageResource(GradeUtils.getGradeResId(publisher.getGrade()));
			tvName.setText(publisher.getNickname());
		}
		((TextView) convertView.findViewById(R.id.tv_view_receivingtask_list_item_title)).setText(task.getTitle());
		((TextView) convertView.findViewById(R.id.tv_view_receivingtask_list_item_money)).setText(String.format("¥%.2f", task.getMoney() / 100f));
		((TextView) convertView.findViewById(R.id.tv_view_receivingtask_list_item_start)).setText(task.getStart());
		((TextView) convertView.findViewById(R.id.tv_view_receivingtask_list_item_destination)).setText(task.getDestination());
		// A throwaway Task holds only the state so that getDescriptState gives the same label as
		// the other task lists.
		Task state = new Task();
		state.setTaskState(task.getState());
		((TextView) convertView.findViewById(R.id.tv_view_receivingtask_list_item_state)).setText(state.getDescriptState());
		ImageView ivCheck = (ImageView) convertView.findViewById(R.id.img_receivingtask_item_xuanze);
		ivCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Boolean.TRUE.equals treats a missing entry as unchecked instead of failing to unbox
		// null.
		ivCheck.setBackgroundResource(Boolean.TRUE.equals(map.get(position)) ? R.drawable.button_anxia : R.drawable.button_weian);
		// The handler captures the position, so a tap flips that position's entry;
		// notifyDataSetChanged then redraws every row with its image.
		ivCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.put(position, !Boolean.TRUE.equals(map.get(position)));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
