/*
 * Lays the tasks out as a grid with COLUMNS tasks per list row. getCount returns the number of
 * rows, and getView maps row and column to a task index. Each inflated row caches three
 * ItemHolders, one per column, as an array in its tag. A click on a filled cell reports the row,
 * the task index, the task and FROM_LIST to the listener given by setOnTaskClickedListener.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.Task;

import java.util.ArrayList;

/**
 * The home list below the header: three tasks a row, each with its publisher's picture, its name
 * and its state.
 */
public class HomeListAdapter extends ListAdapter<Task> {
	public static final int COLUMNS = 3;
	/** Reported as "from" to OnClickedListener: a click in this list (the header reports 2). */
	public static final int FROM_LIST = 1;
	private OnClickedListener mOnClickedListener;

	public HomeListAdapter(ArrayList<Task> datas, Context context) {
		super(datas, context);
	}

	public void setOnTaskClickedListener(OnClickedListener listener) {
		mOnClickedListener = listener;
	}

	@Override
	public int getCount() {
		// Rounds up: 7 tasks give (7 + 2) / 3 = 3 rows, the last holding one task, and 0 tasks
		// give 0 rows.
		return (datas.size() + COLUMNS - 1) / COLUMNS;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder[] holders;
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_home_list_item, parent, false);
			// Array order is column order, and the loop below indexes it up to COLUMNS, so the
			// number of holders has to match COLUMNS.
			holders = new ItemHolder[]{
					new ItemHolder(convertView, R.id.ll_view_home_list_zero_item, R.id.iv_view_home_list_zero_item_desc,
							R.id.tv_view_home_list_zero_item_name, R.id.tv_view_home_list_zero_item_state),
					new ItemHolder(convertView, R.id.ll_view_home_list_one_item, R.id.iv_view_home_list_one_item_desc,
							R.id.tv_view_home_list_one_item_name, R.id.tv_view_home_list_one_item_state),
					new ItemHolder(convertView, R.id.ll_view_home_list_two_item, R.id.iv_view_home_list_two_item_desc,
							R.id.tv_view_home_list_two_item_name, R.id.tv_view_home_list_two_item_state)};
			convertView.setTag(holders);
		} else {
			holders = (ItemHolder[]) convertView.getTag();
		}
		for (int i = 0; i < COLUMNS; i++) {
			// Example: row 2, column 1 maps to task 2 * 3 + 1 = 7.
			final int realPosition = position * COLUMNS + i;
			ItemHolder holder = holders[i];
			// Cells past the end of the data in the last row become INVISIBLE rather than GONE, so
			// they still take their space. Their listener is cleared so a recycled cell reports
			// nothing.
			if (realPosition >= datas.size()) {
				holder.container.setVisibility(View.INVISIBLE);
				holder.container.setOnClickListener(null);
				continue;
			}
			final Task task = datas.get(realPosition);
			holder.container.setVisibility(View.VISIBLE);
			holder.tvName.setText(task.getTaskName());
			holder.tvState.setText(task.getDescriptState());
			// A task without a user passes a null address to the image loader.
			imageLoader.displayImage(task.getUser() == null ? null : task.getUser().getUserIcon(), holder.ivDesc);
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickedListener != null) {
						mOnClickedListener.onClick(position, realPosition, task, FROM_LIST);
					}
				}
			});
		}
		return convertView;
	}

	private static class ItemHolder {
		View container;
		ImageView ivDesc;
		TextView tvName;
		TextView tvState;

		ItemHolder(View row, int containerId, int descId, int nameId, int stateId) {
			container = row.findViewById(containerId);
			ivDesc = (ImageView) row.findViewById(descId);
			tvName = (TextView) row.findViewById(nameId);
			tvState = (TextView) row.findViewById(stateId);
		}
	}

	public interface OnClickedListener {
		/**
		 * @param position     the row of the clicked task
		 * @param realPosition the index of the task in the data
		 * @param from         FROM_LIST, or 2 for the home header
		 */
		void onClick(int position, int realPosition, Task task, int from);
	}
}
