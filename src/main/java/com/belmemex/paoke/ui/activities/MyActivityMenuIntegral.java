/*
 * Shows the user's points, current and next level, and a progress bar for how far the points go
 * within the current level range. getIntegral starts a request through getIntegralController, and
 * mHandler parses the JSON array it gets back. The last element of that array carries the result
 * code and the first carries the level data. A title-bar text view opens the points history, and
 * the rules text opens an agreement screen titled with the points rules. initTitleRightText has to
 * run before initListener, because the listener is set on the view it creates.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.getIntegralController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//积分
public class MyActivityMenuIntegral extends TitleActivity implements View.OnClickListener {

	/***************************************
	 * 常量*
	 ***************************************/
	private static final int INTEGRAL_TITLE_RIGHT_DETAIL = 16723427;
	/**
	 * Passed to the controller as the message code, but the handler does not compare it and reads
	 * only msg.obj.
	 */
	private static final int GET_INTEGRAL_WHAT = 13305191;

	/***************************************
	 * 组件*
	 ***************************************/
	// 规则
	private TextView mLinIntegralGuize;
	// 当前的积分
	private TextView mTxtIntegralNum;
	// 积分开始的数量
	private TextView mTxtStartNumber;
	// 积分结束的数量
	private TextView mTxtEndNumber;
	// 当前的等级
	private TextView mTxtNowGrade;
	// 下一个等级
	private TextView mTxtNextGrade;
	// 还差多少分的立即
	private TextView mTxtIntegraMingxi;
	// 进度条
	private ProgressBar mPerIntegraGrade;

	// 标题
	private TextView mTextTitleDetailBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_menu_integral);
		setTitle(getString(R.string.integral));
		initViews();
		// Must come before initListener, which sets a click listener on mTextTitleDetailBtn and
		// would find it null otherwise.
		initTitleRightText();
		// 设置监听
		initListener();
		if (!hasNetConnected()) {
			showToast(getString(R.string.code_failure_net_exception));
		} else {
			// 获取积分等级
			getIntegral();
		}
	}

	@Override
	protected void initViews() {
		// 规则的文本
		mLinIntegralGuize = (TextView) findViewById(R.id.txt_integral_guize);
		// 当前的积分的文本
		mTxtIntegralNum = (TextView) findViewById(R.id.txt_now_integral);
		// 起始的积分
		mTxtStartNumber = (TextView) findViewById(R.id.txt_integral_start);
		// 结束的积分
		mTxtEndNumber = (TextView) findViewById(R.id.txt_integral_end);
		// 当前的等级
		mTxtNowGrade = (TextView) findViewById(R.id.txt_integral_startgrade);
		// 下一个等级
		mTxtNextGrade = (TextView) findViewById(R.id.txt_integral_endgrade);
		// 还差的积分立即
		mTxtIntegraMingxi = (TextView) findViewById(R.id.txt_integral_grade_detal);
		// 等级的进度条
		mPerIntegraGrade = (ProgressBar) findViewById(R.id.pro_integral_grade);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		// 明细
		mTextTitleDetailBtn.setOnClickListener(this);
		// 规则
		mLinIntegralGuize.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	public void initTitleRightText() {
		mTextTitleDetailBtn = new TextView(this);
		mTextTitleDetailBtn.setId(INTEGRAL_TITLE_RIGHT_DETAIL);
		mTextTitleDetailBtn.setText(getString(R.string.integraldetail));
		mTextTitleDetailBtn.setTextColor(Color.WHITE);
		mTextTitleDetailBtn.setPadding(10, 10, 10, 10);
		// The view sits vertically centred at the right edge of the title container, with a 10dp
		// right margin added below.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.RIGHT);
		mTextTitleDetailBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		lp.rightMargin = ViewUtils.dp2Pix(10);
		addViewToTitleContainer(mTextTitleDetailBtn, lp);
	}

	// 获取积分的方法1 获取用户的积分
	public void getIntegral() {
		// The handler dismisses this circle as its first step.
		showProgressCircle();
		getIntegralController mController = new getIntegralController();
		mController.getIntegral(mHandler, GET_INTEGRAL_WHAT, Constent.Urls.GET_INTEGRAL_URL);
	}

	/**
	 * 1) code 10000 成功
	 * 1) grade_name_first 当前等级 grade_name_max 最大等级 grade_integral_first
	 * 当前等级的开始积分 grade_integral_second 当前等级的结束积分 gapintegral
	 * 距离下一等级所差的积分 integral 用户当前拥有的积分
	 */
	// 判断返回的结果
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the type check hides the circle for every message, including
			// failed and malformed ones.
			dismissProgressCircle();
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					JSONArray ja;
					try {
						ja = new JSONArray(res.obj.toString());
						// The status code is read from the last array element, while the level
						// fields are read from element 0.
						if (ja.getJSONObject(ja.length() - 1).getString("code").equals("10000")) {
							JSONObject jo = ja.getJSONObject(0);
							// 积分等级
							int grade_name_first = jo.getInt("grade_name_first");
							int grade_name_max = jo.getInt("grade_name_max");
							int grade_integral_first = jo.getInt("grade_integral_first");
							int grade_integral_second = jo.getInt("grade_integral_second");
							int gapintegral = jo.getInt("gapintegral");
							int integral = jo.getInt("integral");
							// The bar covers only the current level's range. For example, with a
							// range from 100 to 300 and 180 points, the max is 200 and the
							// progress is 80.
							int maxProNumber = grade_integral_second - grade_integral_first;
							// 设置进度条最大值
							mPerIntegraGrade.setMax(maxProNumber);
							// 设置进度条的进度: the points within the level
							mPerIntegraGrade.setProgress(integral - grade_integral_first);
							// 设置当前积分
							mTxtIntegralNum.setText(integral + "".trim());
							// 设置等级的开始积分
							mTxtStartNumber.setText(grade_integral_first + "".trim());
							// 设置等级的结束积分
							mTxtEndNumber.setText(grade_integral_second + "".trim());
							// 最大等级大于当前等级
							if (grade_name_first < grade_name_max) {
								// Below the top level the labels show the current level and the
								// one after it, e.g. 3 and 4, with the points still needed.
								mTxtNowGrade.setText(grade_name_first + "".trim());
								mTxtNextGrade.setText((grade_name_first + 1) + "".trim());
								mTxtIntegraMingxi.setText("您当前还差" + gapintegral + "积分升级");
							} else if (grade_name_first == grade_name_max) {
								// At the top level the labels show the level before it and the top
								// level, e.g. 4 and 5, with a message that the top level is
								// reached; if the current level is above the maximum, no label
								// changes.
								mTxtNowGrade.setText((grade_name_first - 1) + "".trim());
								mTxtNextGrade.setText("" + grade_name_first);
								mTxtIntegraMingxi.setText("您目前已达到满级");
							}
						} else {
							showToast("获取失败");
						}
					} catch (JSONException e) {
						// A parse failure only prints the stack trace and shows no toast, leaving
						// the views as they were.
						e.printStackTrace();
					}
				} else {
					showToast(getString(R.string.code_failure_unknown_exception));
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This id is set on the title-bar view in initTitleRightText.
		case INTEGRAL_TITLE_RIGHT_DETAIL:
			Intent mIntent = new Intent(this, MyActivityMenuIntegralDetail.class);
			startActivity(mIntent);
			break;
		case R.id.txt_integral_guize:
			// The same agreement screen is reused, and the "title" extra sets its heading to the
			// points rules (积分规则).
			Intent mIntent2 = new Intent(this, MyActivityPaokeXieyi.class);
			mIntent2.putExtra("title", "积分规则");
			startActivity(mIntent2);
			break;
		}

	}
}
