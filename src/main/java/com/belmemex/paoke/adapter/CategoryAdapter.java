/*
 * Shows a category's tasks through the TaskListAdapter row, with distances measured against the
 * user that PaokeApplication holds when this adapter is built. It adds a row click that hands the
 * row's task to the base OnItemClickedListener.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Task;

import java.util.ArrayList;

/**
 * The tasks of a category: task rows (distance from the logged-in user) that report a click to
 * the OnItemClickedListener.
 */
public class CategoryAdapter extends TaskListAdapter {

	public CategoryAdapter(ArrayList<Task> datas, Context context) {
		super(PaokeApplication.getCurrentUser(), datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		final Task task = datas.get(position);
		// Set on every bind so a recycled row reports the task now at its position; the listener
		// field is read at click time.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickedListener != null) {
					onItemClickedListener.onClicked(task);
				}
			}
		});
		return row;
	}
}
