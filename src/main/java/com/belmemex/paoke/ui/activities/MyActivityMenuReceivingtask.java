/*
 * Shows the tasks the current user has received, which are fetched in the background and delivered
 * to mHandler, which swaps them into the list adapter. Two text views are added to the title bar
 * at runtime: a hidden cancel text on the left and an edit text on the right. Tapping edit puts
 * the adapter into edit mode, shows the select-all bar and hides the back icon; cancel, or the
 * Back key, reverses this. compileFlag records whether edit mode is off and flag records the
 * select-all state; both are read by the click, item-click and key handlers.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.MyReceivingtaskListViewAdpter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.ReceivingtaskController;
import com.belmemex.paoke.entities.ReceivingtaskGsonModle;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已领取的任务页面
 *
 */
public class MyActivityMenuReceivingtask extends TitleActivity implements
		OnClickListener {
	/**
	 * These ids are given to the runtime-created title texts so that onClick can tell them apart
	 * from layout views in the same switch.
	 */
	private static final int RECEIVINGTASK_TXTCANCEL_ID = 12198451;
	private static final int RECEIVINGTASK_TXTCOMPILE_ID = 14492160;
	private ListView mListViewReceivingtask;
	private MyReceivingtaskListViewAdpter mAdpter;
	private List<ReceivingtaskGsonModle> list = new ArrayList<ReceivingtaskGsonModle>();
	/**
	 * Passed to the controller as the message code for the reply; handleMessage itself only checks
	 * the type of msg.obj, not this value.
	 */
	private static final int RECEIVINGTASK_WHAT = 11153732;
	private LinearLayout mLinReceivingtaskQuanShan;
	// 点击编辑,后面取消文字框
	private TextView mTxtReceivingtaskCancel;
	// 点击取消,后面编辑文字框
	private TextView mTxtReceivingtaskCompile;
	// 编辑后,控制全选/取消全选的RelativeLayout控件
	private RelativeLayout mLinReceivingtaskQuanCompile;
	// 全选按钮,默认没被点击
	private ImageView mImgReceivingtaskQuanXuanze;
	/**
	 * Select-all state: it flips on each tap of the select-all image and is reset to false when
	 * Back leaves edit mode.
	 */
	private boolean flag = false;
	/**
	 * True while edit mode is off. Item taps open details only while it is true, and Back only
	 * closes the screen while it is true.
	 */
	private boolean compileFlag = true;

	// 没有领取的任务

	private LinearLayout mLinReceivingtaskisNO, mLinReceivingtaskisOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_menu_receivingtask);
		setTitle(getString(R.string.receivingtask));
		// initViews must run before the others because it creates mAdpter, which onClick,
		// onKeyDown and mHandler all use.
		initViews();
		initTitleLeftText();
		initTitleRightText();
		// Must run after initTitleLeftText and initTitleRightText, which create the text views it
		// registers on.
		initListener();
		myData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case RECEIVINGTASK_TXTCANCEL_ID:
			mAdpter.isEditReceivingtask(false);
			mTxtReceivingtaskCompile.setVisibility(View.VISIBLE);
			mTxtReceivingtaskCancel.setVisibility(View.GONE);
			mLinReceivingtaskQuanCompile.setVisibility(View.GONE);
			getIvBack().setVisibility(View.VISIBLE);
			compileFlag = true;
			break;
		case RECEIVINGTASK_TXTCOMPILE_ID:
			mTxtReceivingtaskCancel.setVisibility(View.VISIBLE);
			mTxtReceivingtaskCompile.setVisibility(View.GONE);
			mLinReceivingtaskQuanCompile.setVisibility(View.VISIBLE);
			mAdpter.isEditReceivingtask(true);
			getIvBack().setVisibility(View.GONE);
			compileFlag = false;
			break;
		// Selecting marks every index from 0 to list.size()-1 as true in the adapter's map; with 3
		// rows, keys 0, 1 and 2 become true. Deselecting sets only the entries that are currently
		// true back to false.
		case R.id.img_receivingtask_quanxuanze:
			flag = !flag;
			if (flag) {
				mImgReceivingtaskQuanXuanze
						.setBackgroundResource(R.drawable.button_anxia);
				for (int i = 0; i < list.size(); i++) {
					mAdpter.getMap().put(i, true);
				}
				mAdpter.notifyDataSetChanged();
			} else {
				mImgReceivingtaskQuanXuanze
						.setBackgroundResource(R.drawable.button_weian);
				for (int i = 0; i < list.size(); i++) {
 					if (mAdpter.getMap().get(i)) {
						mAdpter.getMap().put(i, false);
					}
				}
				mAdpter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In edit mode, Back restores the title bar, clears every checked row and the select-all
			// state, and consumes the event. Otherwise default handling applies.
			if (!compileFlag) {
				mTxtReceivingtaskCompile.setVisibility(View.VISIBLE);
				mTxtReceivingtaskCancel.setVisibility(View.GONE);
				mLinReceivingtaskQuanCompile.setVisibility(View.GONE);
				getIvBack().setVisibility(View.VISIBLE);
				compileFlag = true;
				flag = false;
				mImgReceivingtaskQuanXuanze
						.setBackgroundResource(R.drawable.button_weian);
				// Indexes with no entry in the map are skipped, so only rows that were stored as
				// checked are cleared.
				for (int i = 0; i < list.size(); i++) {
					if (mAdpter.getMap().get(i) != null) {
						if (mAdpter.getMap().get(i) != null) {
							if (mAdpter.getMap().get(i)) {
								mAdpter.getMap().put(i, false);
							}
						}
					}
				}
				// Edit mode is turned off in the adapter before the refresh, so the redrawn rows
				// use the normal layout and show no checked state.
				mAdpter.isEditReceivingtask(false);
				mAdpter.notifyDataSetChanged();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void initViews() {
		mListViewReceivingtask = (ListView) findViewById(R.id.listView_menu_receivingtask);
		mLinReceivingtaskQuanCompile = (RelativeLayout) findViewById(R.id.lin_receivingtask_quan_compile);

		mImgReceivingtaskQuanXuanze = (ImageView) findViewById(R.id.img_receivingtask_quanxuanze);
		mImgReceivingtaskQuanXuanze
				.setBackgroundResource(R.drawable.button_weian);

		mLinReceivingtaskisNO = (LinearLayout) findViewById(R.id.lin_receivingtask_isNO);
		mLinReceivingtaskisOK = (LinearLayout) findViewById(R.id.lin_receiving_isOK);
		mLinReceivingtaskQuanShan = (LinearLayout) findViewById(R.id.lin_receivingtask_quanShan);

		// The adapter starts with the empty field list. The handler later replaces the field and
		// passes the new list in through setData.
		mAdpter = new MyReceivingtaskListViewAdpter(list, this);
		mListViewReceivingtask.setAdapter(mAdpter);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		mTxtReceivingtaskCancel.setOnClickListener(this);
		mTxtReceivingtaskCompile.setOnClickListener(this);
		mImgReceivingtaskQuanXuanze.setOnClickListener(this);
		mListViewReceivingtask.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While edit mode is on, taps do not open anything here. The details screen is
				// started without any extras.
				if (compileFlag) {
					Intent mIntent = new Intent(MyActivityMenuReceivingtask.this,
							TaskDetailsForMeReceivedTaskActivity.class);
					startActivity(mIntent);
				}
			}
		});
	}

	@Override
	protected void initData() {

	}

	public void initTitleLeftText() {
		// Starts hidden (GONE) and is shown only in edit mode. It sits at the left edge of the
		// title bar, centred vertically, with a 10dp margin.
		mTxtReceivingtaskCancel = new TextView(this);
		mTxtReceivingtaskCancel.setId(RECEIVINGTASK_TXTCANCEL_ID);
		mTxtReceivingtaskCancel.setText(getString(R.string.cancel));
		mTxtReceivingtaskCancel.setTextColor(Color.WHITE);
		mTxtReceivingtaskCancel.setPadding(10, 10, 10, 10);
		FrameLayout.LayoutParams leftlp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mTxtReceivingtaskCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		leftlp.leftMargin = ViewUtils.dp2Pix(10F);
		mTxtReceivingtaskCancel.setVisibility(View.GONE);
		addViewToTitleContainer(mTxtReceivingtaskCancel, leftlp);
	}

	public void initTitleRightText() {
		// Visible from the start, at the right edge of the title bar with a 10dp margin. It and
		// the cancel text are never shown at the same time.
		mTxtReceivingtaskCompile = new TextView(this);
		mTxtReceivingtaskCompile.setId(RECEIVINGTASK_TXTCOMPILE_ID);
		mTxtReceivingtaskCompile.setText("编辑");
		mTxtReceivingtaskCompile.setTextColor(Color.WHITE);
		mTxtReceivingtaskCompile.setPadding(10, 10, 10, 10);
		FrameLayout.LayoutParams rightlp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		mTxtReceivingtaskCompile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rightlp.rightMargin = ViewUtils.dp2Pix(10F);
		addViewToTitleContainer(mTxtReceivingtaskCompile, rightlp);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress circle is dismissed for every message, including failed replies, before
			// the payload is examined.
			dismissProgressCircle();
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				// The field is replaced by the response list, so the select-all and back-key loops
				// count the same list that is handed to the adapter. A failed reply has no list.
				if (res.isSuccessful)
					list = (List<ReceivingtaskGsonModle>) res.obj;
				if (res.isSuccessful) {
					// The reply's last element is checked for code "10000". If it matches, that
					// element is removed and the rest go to the adapter: a reply of 4 elements
					// shows 3 rows. If it does not match, the isNO layout is shown and the adapter
					// keeps its previous data.
					if (list.get(list.size() - 1).getCode()
							.equals("10000")) {
						mLinReceivingtaskisOK.setVisibility(View.VISIBLE);
						mLinReceivingtaskisNO.setVisibility(View.GONE);
						list.remove(list.size()-1);
						mAdpter.setData(list);
					} else {
						mLinReceivingtaskisOK.setVisibility(View.GONE);
						mLinReceivingtaskisNO.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	// 处理数据的方法
	public void myData() {
		// Without a connection, the only result is a toast: no request is made and no progress
		// circle is shown. With a connection, the controller is expected to post its Response to
		// mHandler.
		if (hasNetConnected()) {
			showProgressCircle();
			new ReceivingtaskController().receivingtaskConroller(mHandler,
					RECEIVINGTASK_WHAT, PaokeApplication.getCurrentUser().getUserId()+"".trim(),
					Constent.Urls.RECEIVINGTASK_URL);
		} else {
			showToast(getString(R.string.code_failure_net_exception));
		}
	}

}
