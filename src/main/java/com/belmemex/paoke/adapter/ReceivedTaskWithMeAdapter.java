/*
 * Lists received tasks with PublishedTaskWithMeAdapter's rows, edit mode and selection by task id,
 * overriding only which user a row shows.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;

import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.entities.User;

import java.util.ArrayList;

/**
 * The tasks I received: as PublishedTaskWithMeAdapter (edit mode, selection by task id), each row
 * showing the task's publisher.
 */
public class ReceivedTaskWithMeAdapter extends PublishedTaskWithMeAdapter {

	public ReceivedTaskWithMeAdapter(ArrayList<Task> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected User getRowUser(Task task) {
		return task.getUser();
	}

	/**
	 * Adds no methods, so any listener of this type is also a
	 * PublishedTaskWithMeAdapter.OnCheckChangedListener.
	 */
	public interface OnCheckChangedListener extends PublishedTaskWithMeAdapter.OnCheckChangedListener {
	}
}
