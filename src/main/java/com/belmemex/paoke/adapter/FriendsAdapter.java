/*
 * Groups friends for a sticky-header list. getHeader turns a name into a one-letter section,
 * BY_HEADER_AND_NAME orders the data by that section and then by name, and getHeaderId gives the
 * list one id per section. Sorting runs in the constructor and in every notifyDataSetChanged, so
 * rows added, deleted or updated through the base class are re-sorted before the redraw.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Friends under sticky headers: the upper-case first letter of the name, "#" for any other first
 * character. The list given (which its owner may change, then notify) is kept sorted by header
 * and name.
 */
public class FriendsAdapter extends ListAdapter<User> implements StickyListHeadersAdapter {
	/**
	 * Example: "bob", "Amy" and "7up" get headers B, A and #. Since "#" sorts before letters, the
	 * order is 7up, Amy, bob. Within a section, names compare case-sensitively.
	 */
	private static final Comparator<User> BY_HEADER_AND_NAME = new Comparator<User>() {
		@Override
		public int compare(User a, User b) {
			int byHeader = getHeader(a).compareTo(getHeader(b));
			return byHeader != 0 ? byHeader : nameOf(a).compareTo(nameOf(b));
		}
	};

	public FriendsAdapter(Context context, ArrayList<User> datas) {
		super(datas, context);
		// Sorts the passed list in place, because the base keeps that same list, or a new empty
		// one for null.
		Collections.sort(this.datas, BY_HEADER_AND_NAME);
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting before the base notify means every position the list reads afterwards follows
		// the sorted order.
		Collections.sort(datas, BY_HEADER_AND_NAME);
		super.notifyDataSetChanged();
	}

	private static String nameOf(User user) {
		// A null name counts as empty, so the comparator never meets null and such users fall
		// under "#".
		return user.getUserName() == null ? "" : user.getUserName();
	}

	/**
	 * "A".."Z" for names starting with a Latin letter, else "#" ("#" sorts first).
	 */
	static String getHeader(User user) {
		String name = nameOf(user).trim();
		if (name.length() > 0) {
			// The English locale keeps upper-casing the same on every device; a digit or non-Latin
			// first character stays outside A..Z and gives "#".
			char c = name.toUpperCase(Locale.ENGLISH).charAt(0);
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_friends_list_item, parent, false);
		}
		User user = datas.get(position);
		imageLoader.displayImage(user.getUserIcon(), (ImageView) convertView.findViewById(R.id.iv_view_friends_list_item_icon));
		((TextView) convertView.findViewById(R.id.tv_view_friends_list_item_name)).setText(user.getUserName());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_friends_list_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_view_friends_list_header_letter)).setText(getHeader(datas.get(position)));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header's char code is its id: "A" gives 65 and "#" gives 35, so all items with one
		// letter share one header.
		return getHeader(datas.get(position)).charAt(0);
	}
}
