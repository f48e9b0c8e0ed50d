/*
 * Binds my published tasks to recycled rows and keeps an edit-mode selection in mSelected, keyed
 * by task id. setChecked, selectedOrCancelAll and setEditMode change the selection and then
 * redraw. notifyDataSetChanged, which every base list edit also calls, first drops ids no longer
 * in datas. Only setChecked tells the OnCheckChangedListener. update is overridden to copy just
 * the state onto the listed task.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.FuzzyDateTimeFormatter;
import com.belmemex.paoke.utils.GradeUtils;

import java.util.ArrayList;

/**
 * The tasks I published. In edit mode every row shows a check box; the selection is kept by task
 * id, so it survives reloads of the same tasks, and forgets tasks that leave the list.
 */
public class PublishedTaskWithMeAdapter extends ListAdapter<Task> {
	private boolean mEditMode;
	/**
	 * Maps task id to checked; an absent id reads as unchecked, and a deselected task keeps a
	 * false entry.
	 */
	private final SparseArray<Boolean> mSelected = new SparseArray<Boolean>();
	private OnCheckChangedListener mOnCheckChangedListener;

	public PublishedTaskWithMeAdapter(ArrayList<Task> datas, Context context) {
		super(datas, context);
	}

	/**
	 * Leaving edit mode clears the selection.
	 */
	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
		if (!editMode) {
			mSelected.clear();
		}
		notifyDataSetChanged();
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	/**
	 * @return selection state by task id
	 */
	public SparseArray<Boolean> getSelectedTaskList() {
		return mSelected;
	}

	public boolean isChecked(Task task) {
		// Ids never set default to false.
		return mSelected.get(task.getTaskId(), false);
	}

	public void setChecked(Task task, boolean checked) {
		// Stores, redraws, and only then tells the listener, so isAllSelected already counts this
		// change.
		mSelected.put(task.getTaskId(), checked);
		notifyDataSetChanged();
		if (mOnCheckChangedListener != null) {
			mOnCheckChangedListener.onCheckedChecked(task, isAllSelected());
		}
	}

	/**
	 * @return true when there are tasks and all of them are selected
	 */
	public boolean isAllSelected() {
		// Stops at the first unchecked task; with no tasks the loop does nothing and the final
		// check gives false.
		for (Task task : datas) {
			if (!isChecked(task)) {
				return false;
			}
		}
		return !datas.isEmpty();
	}

	/**
	 * Overwrites every listed task's entry, including single choices, and does not tell the
	 * listener.
	 */
	public void selectedOrCancelAll(boolean select) {
		for (Task task : datas) {
			mSelected.put(task.getTaskId(), select);
		}
		notifyDataSetChanged();
	}

	public void setOnCheckedChangedListener(OnCheckChangedListener listener) {
		mOnCheckChangedListener = listener;
	}

	/**
	 * A state change of a task carries only its id and state: the row keeps its task and takes the
	 * new state.
	 */
	@Override
	public boolean update(Task task) {
		// Matching uses Task.equals, as the pruning in notifyDataSetChanged also does with a Task
		// that holds only an id.
		int index = datas.indexOf(task);
		if (index < 0) {
			return false;
		}
		// Only the state is copied, so the given task may carry nothing else and the listed task
		// keeps its other fields.
		datas.get(index).setTaskState(task.getTaskState());
		notifyDataSetChanged();
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// Forget the selection of tasks no longer listed, so they are not deleted again.
		for (int i = mSelected.size() - 1; i >= 0; i--) {
			// A probe Task holding only the id lets contains test membership.
			Task task = new Task();
			task.setTaskId(mSelected.keyAt(i));
			if (!datas.contains(task)) {
				mSelected.removeAt(i);
			}
		}
		super.notifyDataSetChanged();
	}

	/**
	 * @return the user whose header the row shows: the runner once there is one, else the
	 * publisher
	 */
	protected User getRowUser(Task task) {
		return task.getFinallyReceivedTaskUser() != null ? task.getFinallyReceivedTaskUser() : task.getUser();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_publish_task_with_me_item, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Task task = datas.get(position);
		// Visibility and checked state are set on every bind because a recycled row may come from
		// another task.
		vh.cbx.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		vh.cbx.setChecked(isChecked(task));
		User user = getRowUser(task);
		if (user != null) {
			imageLoader.displayImage(user.getUserIcon(), vh.ivIcon);
			vh.tvUserName.setText(user.getUserName());
			vh.ivLevel.setImageResource(GradeUtils.getGradeResId(user.getGrade()));
		}
		vh.tvTaskName.setText(task.getTaskName());
		vh.tvMoney.setText("¥" + task.getDisplayMoney());
		vh.tvState.setText(task.getDescriptState());
		// A missing start or destination address clears the text.
		vh.tvStart.setText(task.getTaskStartAddress() == null ? null : task.getTaskStartAddress().location);
		vh.tvTarget.setText(task.getTaskDestinationAddress() == null ? null : task.getTaskDestinationAddress().location);
		vh.tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(mContext, task.getPublishTaskTime()));
		// Rebuilt per bind to capture this row's task.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickedListener != null) {
					onItemClickedListener.onClicked(task);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		CheckBox cbx;
		ImageView ivIcon;
		ImageView ivLevel;
		TextView tvUserName;
		TextView tvTaskName;
		TextView tvMoney;
		TextView tvState;
		TextView tvStart;
		TextView tvTarget;
		TextView tvTime;

		ViewHolder(View v) {
			cbx = (CheckBox) v.findViewById(R.id.cbx_view_publish_task_with_me_selector);
			ivIcon = (ImageView) v.findViewById(R.id.iv_view_publish_task_with_me_icon);
			ivLevel = (ImageView) v.findViewById(R.id.iv_view_publish_task_with_me_task_user_level);
			tvUserName = (TextView) v.findViewById(R.id.tv_view_publish_task_with_me_username);
			tvTaskName = (TextView) v.findViewById(R.id.tv_view_publish_task_with_me_task_name);
			tvMoney = (TextView) v.findViewById(R.id.tv_view_publish_task_with_me_money);
			tvState = (TextView) v.findViewById(R.id.tv_view_publish_task_with_me_state);
			tvStart = (TextView) v.findViewById(R.id.tv_view_publish_task_with_me_start_address);
			tvTarget = (TextView) v.findViewById(R.id.tv_view_publish_task_with_me_target_address);
			tvTime = (TextView) v.findViewById(R.id.tv_view_publish_task_with_me_time);
		}
	}

	public interface OnCheckChangedListener {
		/**
		 * @param task         the task whose check changed, null for select all
		 * @param isAllChecked whether every task is now checked
		 */
		void onCheckedChecked(Task task, boolean isAllChecked);
	}
}
