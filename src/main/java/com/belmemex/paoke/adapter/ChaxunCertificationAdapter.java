/*
 * Lists certification records, one row per record, showing its auth date formatted to the day and
 * its auth reason. Rows are inflated only when none is recycled, and their two text views are
 * looked up again on every bind.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.SuccessfulCertification;
import com.belmemex.paoke.utils.TimeFormat;

import java.util.ArrayList;

/**
 * The records of a refused certification: the date and the reason of each.
 */
public class ChaxunCertificationAdapter extends ListAdapter<SuccessfulCertification> {

	public ChaxunCertificationAdapter(ArrayList<SuccessfulCertification> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_chaxun_certification_item, parent, false);
		}
		// The seconds value is multiplied by 1000 before formatting, so 86400 reaches formatToDay
		// as 86400000.
		SuccessfulCertification data = datas.get(position);
		// auth_date is in seconds.
		((TextView) convertView.findViewById(R.id.tv_view_chaxun_certification_item_date)).setText(TimeFormat.formatToDay(data.getAuth_date() * 1000));
		((TextView) convertView.findViewById(R.id.tv_view_chaxun_certification_item_reason)).setText(data.getAuth_reason());
		return convertView;
	}
}
