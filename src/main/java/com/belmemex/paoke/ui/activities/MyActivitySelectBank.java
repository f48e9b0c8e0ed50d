/*
 * Shows a fixed list of banks and returns the tapped one to the caller. onCreate pairs each icon
 * with the name at the same index, builds one MySelectBankModle per pair and hands the list to
 * MySelectBankListViewAdpter. A tap puts the chosen name into the result Intent and closes the
 * screen.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.MySelectBankListViewAdpter;
import com.belmemex.paoke.entities.MySelectBankModle;

import java.util.ArrayList;

/**
 * 选择银行卡
 * 
 */
public class MyActivitySelectBank extends TitleActivity {
	private ListView listViewSelectBank;
	/**
	 * bankIcon and bankName are parallel arrays: index i pairs an icon with a name. The build loop
	 * runs over bankIcon.length, so bankName needs at least as many entries and both arrays must
	 * stay in the same order.
	 */
	private int[] bankIcon = { R.drawable.img_gongshag, R.drawable.img_jianshe,
			R.drawable.img_nongye, R.drawable.img_youzheng,
			R.drawable.img_zhongguo, R.drawable.img_xhsodhsng,
			R.drawable.img_jiaotong, R.drawable.omg_pufa,
			R.drawable.img_gaungda, R.drawable.img_zhongxin,
			R.drawable.img_pingan, R.drawable.img_huaxia,
			R.drawable.img_guangfa, R.drawable.img_chongqing,
			R.drawable.img_nongchunshangye, R.drawable.img_xingye,
			R.drawable.img_sanxia, R.drawable.img_haerbing,
			R.drawable.img_chengdu, R.drawable.img_henfeng,
			R.drawable.img_dalian, R.drawable.img_hakou };
	private String[] bankName = { "中国工商银行", "中国建设银行", "中国农业银行", "中国邮政", "中国银行",
			"中国招商银行", "中国交通银行", "浦发银行", "中国广大银行", "中国中信银行", "中国平安银行", "华夏银行",
			"广发银行", "重庆银行", "重庆农村商业银行", "兴业银行", "重庆三峡银行", "哈尔滨银行", "成都银行",
			"恒丰银行", "大连银行", "汉口银行" };
	private String BankName;
	private ArrayList<MySelectBankModle> mList = new ArrayList<MySelectBankModle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_select_bank);
		setTitle(getString(R.string.selcetbank));
		listViewSelectBank = (ListView) findViewById(R.id.listView_selectbank);
		for (int i = 0; i < bankIcon.length; i++) {
			MySelectBankModle mBankModle = new MySelectBankModle();
			mBankModle.setBankIcon(bankIcon[i]);
			mBankModle.setBankName(bankName[i]);
			mList.add(mBankModle);
		}
		MySelectBankListViewAdpter mBankListViewAdpter = new MySelectBankListViewAdpter(
				this, mList);
		listViewSelectBank.setAdapter(mBankListViewAdpter);
		// The caller receives the tapped name under the "BankName" extra with result code 10001,
		// so it must check that code to read the extra.
		listViewSelectBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BankName = mList.get(position).getBankName();
				Intent mIntent = new Intent();
				mIntent.putExtra("BankName", BankName);
				setResult(10001, mIntent);
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}
}
