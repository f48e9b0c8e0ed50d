/*
 * Reuses PublishedTaskWithMeAdapter unchanged for a friend's tasks, so rows, edit mode and
 * selection work the same way. Its OnCheckChangedListener adds nothing to the parent's.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;

import com.belmemex.paoke.entities.Task;

import java.util.ArrayList;

/**
 * A friend's published tasks, shown and selected as my own published ones.
 */
public class PublishedTaskWithFriendsAdapter extends PublishedTaskWithMeAdapter {

	public PublishedTaskWithFriendsAdapter(ArrayList<Task> datas, Context context) {
		super(datas, context);
	}

	public interface OnCheckChangedListener extends PublishedTaskWithMeAdapter.OnCheckChangedListener {
	}
}
