/*
 * Reuses ReceivedTaskWithMeAdapter unchanged: rows, edit mode, selection and the publisher shown
 * on each row all come from the parent, and the nested listener adds no methods.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;

import com.belmemex.paoke.entities.Task;

import java.util.ArrayList;

/**
 * A friend's received tasks, shown and selected as my own received ones.
 */
public class ReceivedTaskWithFriendsAdapter extends ReceivedTaskWithMeAdapter {

	public ReceivedTaskWithFriendsAdapter(ArrayList<Task> datas, Context context) {
		super(datas, context);
	}

	public interface OnCheckChangedListener extends ReceivedTaskWithMeAdapter.OnCheckChangedListener {
	}
}
