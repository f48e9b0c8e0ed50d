/*
 * Shows the user's four certification statuses (identity, school, work, organization) and opens
 * the matching certification screen when a row is tapped. myData asks
 * PanduanCertificationController for the statuses and passes it mHandler; the handler stores the
 * returned map in the four status fields and rebuilds the rows. It sorts each status into either
 * the certified container or the uncertified one. createViewByString builds each row, giving it
 * one of the four view id constants, and onClick uses that id to pick the target screen and the
 * status extra to send. The request runs from onCreate when a network is present and again from
 * every onResume.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.PanduanCertificationController;
import com.belmemex.paoke.entities.Response;

import java.util.HashMap;
import java.util.Map;

/*
 * 我的认证界面
 */
public class MyActivityMenuCertification extends TitleActivity implements View.OnClickListener {

	/***************************************
	 * 常量*
	 ***************************************/

	private String mIdentiry;
	/**
	 * Together with mIdentiry, these hold the raw status strings from the last successful response
	 * and are sent unchanged as extras in onClick, so they stay null until a response arrives.
	 */
	private String mSchool;
	private String mJob;
	private String mOrg;

	//用于存储判断认证的集合
	private Map<String, String> map = new HashMap<String, String>();
	//已认证的父布局
	private LinearLayout llCertificationContainer;
	//未认证的父布局
	private LinearLayout llUnCertificationContainer;
	//认证条目的视图 id
	private final static int CERTIFICATION_IDENTITY_ID = 12320836;
	/**
	 * These constants are set on rows with setId in createViewByString and matched in onClick, so
	 * the four values must stay distinct from each other.
	 */
	private final static int CERTIFICATION_SHCOOL_ID = 13434931;
	private final static int CERTIFICATION_WORK_ID = 12268356;
	private final static int CERTIFICATION_ORGANIZATION_ID = 12421273;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imgs.add(null);
		imgs.add(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_menu_certification);
		setTitle(getString(R.string.certification));
		// When offline only a toast is shown and no request is made, so both containers stay empty
		// until onResume requests again.
		if(hasNetConnected()){
			myData();
		}else{
			showToast(getString(R.string.code_failure_net_exception));
		}
		// The handler writes into the two containers this looks up, so they must be found before a
		// response is handled.
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case CERTIFICATION_IDENTITY_ID:
			Intent mIntentIdentiry = new Intent(this, MyActivityCertificationIdentiry.class);
			// The raw status string, for example "2", goes to the target screen under the key
			// "identiry"; the other cases use their own keys.
			mIntentIdentiry.putExtra("identiry", mIdentiry);
			startActivity(mIntentIdentiry);
			break;
		case CERTIFICATION_SHCOOL_ID:
			Intent mIntentShcool = new Intent(this, MyActivityCertificationSchool.class);
			mIntentShcool.putExtra("shcool", mSchool);
			startActivity(mIntentShcool);

			break;
		case CERTIFICATION_WORK_ID:
			Intent mIntentWork = new Intent(this, MyActivityCertificationWork.class);
			mIntentWork.putExtra("job", mJob);
			startActivity(mIntentWork);
			break;
		case CERTIFICATION_ORGANIZATION_ID:
			Intent mIntentOrg = new Intent(this, MyActivityCertificationOrganization.class);
			mIntentOrg.putExtra("org", mOrg);
			startActivity(mIntentOrg);
			break;
		}

	}

	// 根据认证名称创建带状态的可点击条目
	private View createViewByString(String content, ViewGroup parent, String zhuangtai) {
		View v = getLayoutInflater().inflate(R.layout.view_certification_item, parent, false);
		// Matching is on the exact Chinese label, and any label other than the first three gets
		// the organization id, so "组织认证" lands in the else branch.
		if (content.equals("身份认证")) {
			v.setId(CERTIFICATION_IDENTITY_ID);
		} else if (content.equals("学校认证")) {
			v.setId(CERTIFICATION_SHCOOL_ID);
		} else if (content.equals("工作认证")) {
			v.setId(CERTIFICATION_WORK_ID);
		} else {
			v.setId(CERTIFICATION_ORGANIZATION_ID);
		}
		TextView tvCertificationName = (TextView) v.findViewById(R.id.tv_view_certification_item_certification_name);
		tvCertificationName.setText(content);
		TextView tvCertificationZhuangtai = (TextView) v.findViewById(R.id.tv_view_certification_item_certification_zhuangtai);
		tvCertificationZhuangtai.setText(zhuangtai);
		// All rows share this activity as listener, and onClick tells them apart only by the id
		// set above.
		v.setOnClickListener(this);
		return v;
	}

	@Override
	protected void initViews() {
		llCertificationContainer = (LinearLayout) findViewById(R.id.ll_activity_menu_certification_certification_container);
		llUnCertificationContainer = (LinearLayout) findViewById(R.id.ll_activity_menu_certification_un_certification_container);
	}

	
	protected void initSetting() {
	}

	
	protected void initListener() {

	}

	@Override
	protected void initData() {
	}

	//请求服务器返回数据并进行判断
	Handler mHandler = new Handler() {
		// Only Response objects are handled; any other message leaves the screen and the progress
		// circle unchanged.
		public void handleMessage(Message msg) {

			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					map = (Map<String, String>) res.obj;
					mIdentiry = map.get("identity");
					mSchool = map.get("school");
					mJob = map.get("job");
					mOrg = map.get("org");
					// Both containers are cleared first so that each refresh from onResume
					// replaces the rows instead of adding a second set.
					llCertificationContainer.removeAllViews();
					llUnCertificationContainer.removeAllViews();

					// Status "0" is shown as not applied (未申请), "1" as not passed (未通过) and "2" as
					// pending review (待审核), all in the uncertified container; any other value,
					// e.g. "3", is shown as passed (已通过) in the certified container. The three
					// blocks below follow the same rule.
					if (map.get("identity").equals("0")) {
						llUnCertificationContainer.addView(createViewByString("身份认证", llUnCertificationContainer, "未申请"));

					} else if (map.get("identity").equals("1")) {
						llUnCertificationContainer.addView(createViewByString("身份认证", llUnCertificationContainer, "未通过"));
					} else if (map.get("identity").equals("2")) {
						llUnCertificationContainer.addView(createViewByString("身份认证", llUnCertificationContainer, "待审核"));

					} else {
						llCertificationContainer.addView(createViewByString("身份认证", llCertificationContainer, "已通过"));

					}

					if (map.get("school").equals("0")) {
						llUnCertificationContainer.addView(createViewByString("学校认证", llUnCertificationContainer, "未申请"));

					} else if (map.get("school").equals("1")) {
						llUnCertificationContainer.addView(createViewByString("学校认证", llUnCertificationContainer, "未通过"));

					} else if (map.get("school").equals("2")) {
						llUnCertificationContainer.addView(createViewByString("学校认证", llUnCertificationContainer, "待审核"));

					} else {
						llCertificationContainer.addView(createViewByString("学校认证", llCertificationContainer, "已通过"));

					}

					if (map.get("job").equals("0")) {
						llUnCertificationContainer.addView(createViewByString("工作认证", llUnCertificationContainer, "未申请"));

					} else if (map.get("job").equals("1")) {
						llUnCertificationContainer.addView(createViewByString("工作认证", llUnCertificationContainer, "未通过"));

					} else if (map.get("job").equals("2")) {
						llUnCertificationContainer.addView(createViewByString("工作认证", llUnCertificationContainer, "待审核"));

					} else {
						llCertificationContainer.addView(createViewByString("工作认证", llCertificationContainer, "已通过"));

					}

					if (map.get("org").equals("0")) {
						llUnCertificationContainer.addView(createViewByString("组织认证", llUnCertificationContainer, "未申请"));

					} else if (map.get("org").equals("1")) {
						llUnCertificationContainer.addView(createViewByString("组织认证", llUnCertificationContainer, "未通过"));

					} else if (map.get("org").equals("2")) {
						llUnCertificationContainer.addView(createViewByString("组织认证", llUnCertificationContainer, "待审核"));

					} else {
						llCertificationContainer.addView(createViewByString("组织认证", llCertificationContainer, "已通过"));

					}
					// The progress circle started in myData is dismissed on both the success and
					// the failure branch.
					dismissProgressCircle();
				} else {
					dismissProgressCircle();
					showToast(getString(R.string.code_failure_unknown_exception));
				}
			}
		};
	};

	//获取网络数据并显示出来
	private void myData() {
		showProgressCircle();
		PanduanCertificationController con = new PanduanCertificationController();
		// The request uses -1 as the message code, which the handler never reads; the user id is
		// joined into a String before it is sent.
		con.panduanCertificaion(mHandler, -1, PaokeApplication.getCurrentUser().getUserId() + "".trim(), Constent.Urls.PANDUANCERTIFICATION_URL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the statuses each time the screen returns to the foreground, such as after
		// coming back from one of the certification screens, so changed states show up.
		myData();
	}
}
