/*
 * Gives every list adapter its data list, context, shared image loader and inflater, plus the edit
 * calls the screens use. Each edit changes the one list in place and then calls
 * notifyDataSetChanged. Subclasses override that method to re-sort or prune before the redraw.
 * getCount, getItem and getItemId all read the same list, and item ids are plain positions, so
 * they change whenever rows move.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Base of the list adapters: holds the rows' data (never null after setData), the image loader
 * and the row click listener. Equality of items (equals) decides delete and update.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	protected ArrayList<T> datas;
	protected final Context mContext;
	protected final ImageLoader imageLoader;
	private final LayoutInflater mInflater;
	protected OnItemClickedListener<T> onItemClickedListener;

	public ListAdapter(ArrayList<T> datas, Context context) {
		// The given list is kept, not copied, so its owner's later changes show after the next
		// notify.
		this.datas = datas == null ? new ArrayList<T>() : datas;
		this.mContext = context;
		this.imageLoader = ImageLoader.getInstance();
		this.mInflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getLayoutinfInflater() {
		return mInflater;
	}

	public ArrayList<T> getDatas() {
		return datas;
	}

	/**
	 * Replaces the rows; null leaves an empty list.
	 */
	public void setData(ArrayList<T> datas) {
		this.datas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of rows.
	 */
	public void addDataToLast(ArrayList<T> datas) {
		// A null or empty page changes nothing and skips the redraw.
		if (datas != null && !datas.isEmpty()) {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public void addDataToFirst(T data) {
		// Inserting at 0 shifts every other row, and so its id, down by one.
		this.datas.add(0, data);
		notifyDataSetChanged();
	}

	/**
	 * @return whether a row equal to data was removed
	 */
	public boolean delete(T data) {
		// ArrayList.remove drops only the first equal row; further duplicates stay.
		boolean removed = this.datas.remove(data);
		if (removed) {
			notifyDataSetChanged();
		}
		return removed;
	}

	/**
	 * @return whether any row was removed
	 */
	public boolean delete(ArrayList<T> datas) {
		// removeAll drops every row equal to any given one; a null argument is treated as no
		// change and skips the redraw.
		boolean removed = datas != null && this.datas.removeAll(datas);
		if (removed) {
			notifyDataSetChanged();
		}
		return removed;
	}

	/**
	 * Puts data in place of the row equal to it.
	 *
	 * @return whether such a row was found
	 */
	public boolean update(T data) {
		// indexOf finds the first equal row, and the new object replaces it, so equals must
		// identify the row.
		int index = this.datas.indexOf(data);
		if (index < 0) {
			return false;
		}
		this.datas.set(index, data);
		notifyDataSetChanged();
		return true;
	}

	public void setOnItemClickedListener(OnItemClickedListener<T> listener) {
		this.onItemClickedListener = listener;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface OnItemClickedListener<T> {
		void onClicked(T t);
	}
}
