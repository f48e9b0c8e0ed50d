/*
 * Lists the user's points history by requesting it through getIntegralController and showing the
 * parsed entries in a ListView. The response is a JSON array whose last element carries the status
 * code and whose earlier elements are one history entry each. mHandler copies three fields from
 * each entry into maps kept in list, then attaches an adapter built over that list. The request is
 * sent only once, from onCreate, and only when a network is present.
 */
package com.belmemex.paoke.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.MyIntegralDetailListViewAdpter;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.getIntegralController;
import com.belmemex.paoke.entities.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//积分明细
public class MyActivityMenuIntegralDetail extends TitleActivity {

	/***************************************
	 * 常量*
	 ***************************************/
	// 获取积分明细的Handle
	private static final int GET_INTEGRAL_DETAIL_WHAT = 11164002;
	/***************************************
	 * 组件*
	 ***************************************/
	// 显示积分明细内容的listview
	private ListView ListViewMenuIntegralDetail;
	/***************************************
	 * 数据*
	 ***************************************/
	// 接收数据的集合
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	// 判断返回的结果
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages without a Response object are ignored, and every failure path ends in a
			// toast.
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;

				if (res.isSuccessful) {
					JSONArray ja;
					try {
						ja = new JSONArray(res.obj.toString());
						// Code "10000" in the last element means success; any other code shows the
						// unknown-error toast.
						if (ja.getJSONObject(ja.length() - 1).getString("code").equals("10000")) {
							// 如果长度集合大于1
							if (ja.length() > 1) {
								// The loop stops before the last element, which holds only the
								// status, so an array of length 4 gives 3 entries, from index 0 to
								// 2.
								for (int i = 0; i < ja.length() - 1; i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject jo = ja.getJSONObject(i);
									// 本次积分
									map.put("present_integral", jo.getString("present_integral"));
									map.put("present_date", jo.getString("present_date"));
									map.put("integral_name", jo.getString("integral_name"));
									// list is never cleared, so each handled response appends its
									// entries to those already there.
									list.add(map);
								}
								// A new adapter over the filled list is set once, after the loop.
								MyIntegralDetailListViewAdpter mAdpter = new MyIntegralDetailListViewAdpter(list, MyActivityMenuIntegralDetail.this);
								ListViewMenuIntegralDetail.setAdapter(mAdpter);
							} else {
								// A length of 1 means only the status element came back, so there
								// is nothing to list.
								showToast("暂无数据");
							}
						} else {
							showToast(getString(R.string.code_failure_unknown_exception));
						}
					} catch (JSONException e) {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
				} else {
					showToast(getString(R.string.code_failure_unknown_exception));
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_menu_integral_detail);
		setTitle(getString(R.string.integraldetail));
		initViews();
		// When offline no request is made and the list stays empty.
		if (!hasNetConnected()) {
			showToast(getString(R.string.code_failure_net_exception));
		} else {
			getIntegralDetail();
		}
	}

	//获取积分明细的方法
	public void getIntegralDetail() {
		getIntegralController mController = new getIntegralController();
		mController.getIntegralDetaile(mHandler, GET_INTEGRAL_DETAIL_WHAT, Constent.Urls.GET_INTEGRAL_DETAIL);
	}

	@Override
	protected void initViews() {
		ListViewMenuIntegralDetail = (ListView) findViewById(R.id.listView_menu_integral_detail);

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
