/*
 * Lists the banks to pick from, each row showing the icon and name of the MySelectBankModle at its
 * position. Because getBankIcon feeds setImageResource, it has to hold a drawable resource id.
 */
package com.belmemex.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.entities.MySelectBankModle;

import java.util.ArrayList;

/**
 * The banks to choose from: logo and name.
 */
public class MySelectBankListViewAdpter extends ListAdapter<MySelectBankModle> {

	public MySelectBankListViewAdpter(Context context, ArrayList<MySelectBankModle> datas) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled row has its icon and name views looked up and
		// refilled.
		if (convertView == null) {
			convertView = getLayoutinfInflater().inflate(R.layout.view_select_bank_item, parent, false);
		}
		MySelectBankModle bank = datas.get(position);
		((ImageView) convertView.findViewById(R.id.img_item_select_bankicon)).setImageResource(bank.getBankIcon());
		((TextView) convertView.findViewById(R.id.tv_view_select_bank_item_name)).setText(bank.getBankName());
		return convertView;
	}
}
