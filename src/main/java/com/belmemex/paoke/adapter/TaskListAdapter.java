/*
 * Binds each Task to a row view: the publisher's avatar, age, name and relative publish time, the
 * task name, price, both addresses, and the distance from the task's publish point to the viewing
 * user. The viewing user (mUser) is separate from each task's publisher and can be replaced with
 * setUser, which redraws every row. Rows are inflated once and their child views cached in a
 * ViewHolder kept as the view's tag, so reuse only rebinds data.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.FuzzyDateTimeFormatter;
import com.belmemex.paoke.utils.LocationUtils;

import java.util.ArrayList;

public class TaskListAdapter extends  ListAdapter<Task>{

	/**
	 * User the distances are measured from; while it or its location is null, every row shows the
	 * none string instead.
	 */
	private User mUser;

	public TaskListAdapter(User user , ArrayList<Task> datas, Context context) {
		super(datas, context);
		this.mUser = user;
		
	}
	
	/**
	 * Swaps the reference user and calls notifyDataSetChanged so each row's distance is recomputed
	 * against the new location.
	 */
	public void setUser(User user){
		mUser = user;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means no recycled row: inflate without attaching and cache the child
		// lookups in the tag; otherwise reuse the cached holder.
		if(convertView == null){
			convertView = getLayoutinfInflater().inflate(R.layout.view_task_list_item, parent,false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		Task data = datas.get(position);
		User user = data.getUser();
		imageLoader.displayImage(user.getUserIcon(), vh.ivUserHeaderIcon);
		vh.tvAgeAndSex.setText(String.valueOf(user.getAge()));
		// The enabled state reflects whether the publisher's getSex() is 0; the text itself only
		// shows the age.
		vh.tvAgeAndSex.setEnabled(user.getSex() == 0);
		vh.tvUsername.setText(user.getUserName());
		vh.tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(mContext, data.getPublishTaskTime()));
		vh.tvTaskName.setText(data.getTaskName());
		// Divides the stored amount by 100 and keeps two decimals, e.g. getMoney() 1250 shows
		// ¥12.50.
		vh.tvMoney.setText(String.format("¥%.2f",data.getMoney() /100f) );
		vh.tvStartAddress.setText(data.getTaskStartAddress().location);
		vh.tvTargetAddress.setText(data.getTaskDestinationAddress().location);
		
		//计算任务距离
		if(mUser != null && mUser.getLocation() != null){
			 Latlng publishAddr = data.getPublishTaskAddress();
			 Latlng currentUserLocation = mUser.getLocation();
			 double distance = LocationUtils.getWGS84Distance(publishAddr.lat ,publishAddr.lng,currentUserLocation.lat , currentUserLocation.lng);
			// Below 1000 the raw value goes into distance_m; otherwise it is divided by 1000 for
			// distance_km, e.g. 2500 becomes 2.5. Every branch sets tvDistance, so a recycled row
			// never keeps the previous task's distance.
			if( distance < 1000){
				vh.tvDistance.setText(String.format(mContext.getString(R.string.distance_m), distance ));
			}else{
				vh.tvDistance.setText(String.format(mContext.getString(R.string.distance_km), distance / 1000));
			}
		}else{
			vh.tvDistance.setText(mContext.getString(R.string.none));
		}
		
		return convertView;
	}
	
	

	private class ViewHolder{
		TextView tvAgeAndSex;
		TextView tvBrowserNumber;
		TextView tvDistance;
		TextView tvMoney;
		TextView tvTaskName;
		TextView tvStartAddress;
		TextView tvTargetAddress;
		TextView tvTime;
		TextView tvUsername;
		ImageView ivIsAuthd;
		ImageView ivUserLevel;
		ImageView ivUserHeaderIcon;
		
		public ViewHolder(View v) {
			tvAgeAndSex = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_user_age_and_sex);
			tvBrowserNumber = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_browser_number);
			tvDistance = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_distance);
			tvMoney = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_money);
			tvTaskName = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_name);
			tvStartAddress = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_start_address);
			tvTargetAddress = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_target_address);
			tvTime = (TextView) v.findViewById(R.id.tv_view_task_list_item_task_time);
			tvUsername = (TextView) v.findViewById(R.id.tv_view_task_list_item_username);
			ivIsAuthd = (ImageView) v.findViewById(R.id.iv_view_task_list_item_task_auth);
			ivUserLevel = (ImageView) v.findViewById(R.id.iv_view_task_list_item_task_user_level);
			ivUserHeaderIcon = (ImageView) v.findViewById(R.id.iv_view_task_list_item_icon);
		}
		
	}

}
