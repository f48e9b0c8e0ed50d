/*
 * Shows the points history, one row per key-value map, filling three text views from the keys
 * named above. String.valueOf turns a missing key into the text "null" rather than failing, and
 * numbers into their plain string form.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmemex.paoke.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The points history: what each entry was for ("integral_name"), its date ("present_date") and the
 * points ("present_integral").
 */
public class MyIntegralDetailListViewAdpter extends ListAdapter<HashMap<String, Object>> {

	public MyIntegralDetailListViewAdpter(ArrayList<HashMap<String, Object>> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; recycled rows are refilled by looking up the three text
		// views again.
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_integral_detail_item, parent, false);
		}
		HashMap<String, Object> entry = datas.get(position);
		((TextView) convertView.findViewById(R.id.tv_view_integral_detail_item_name)).setText(String.valueOf(entry.get("integral_name")));
		((TextView) convertView.findViewById(R.id.tv_view_integral_detail_item_date)).setText(String.valueOf(entry.get("present_date")));
		((TextView) convertView.findViewById(R.id.tv_view_integral_detail_item_integral)).setText(String.valueOf(entry.get("present_integral")));
		return convertView;
	}
}
