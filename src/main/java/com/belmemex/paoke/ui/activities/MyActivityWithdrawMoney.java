/*
 * Takes a withdrawal amount and a 6-digit payment password and submits them. The withdraw button
 * only checks the amount and shows the password panel; confirming the panel turns the amount into
 * hundredths, MD5-hashes the password and sends both through TixianMoneyController, whose reply
 * comes back to handler. The cancel button and the back key hide the panel before the screen can
 * be left. onCreate also shows the expected arrival date of tomorrow, which myNowDate starts and
 * initViews finishes, so those two must run in that order.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.TixianMoneyController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

import java.util.Calendar;

public class MyActivityWithdrawMoney extends TitleActivity implements
		View.OnClickListener {

	private TextView mTxtTixianDate;
	private Button mBtnTixian;
	private EditText mEditMoney;
	private ScrollView mLinZpwdView;
	private Button mPwdNO, mPwdOK;
	private SecurityPasswordEditText mSeaZpwd;
	/**
	 * mNowDay holds tomorrow's day of the month and can be one past maxDay until initViews wraps
	 * it.
	 */
	private int mNowYear, mNowMonth, mNowDay;// 现在的时间
	/**
	 * The length of the current month, used to roll tomorrow over into the next month.
	 */
	private int maxDay;
	private String month, day;
	private static final int TIXIAN_WHAT = 15598722;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress circle is dismissed before the type check, so it closes for every
			// message, even one with no Response.
			dismissProgressCircle();
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					// Only success leaves the screen; the other listed codes just show a toast and
					// keep the screen open so the user can try again.
					if (res.obj.toString().equals("10000")) {
						showToast("申请提现成功");
						finish();
						mLinZpwdView.setVisibility(View.GONE);
						Intent mIntent = new Intent(
								MyActivityWithdrawMoney.this, MainActivity.class);
						startActivity(mIntent);
					} else if (res.obj.toString().equals(
							"10001")) {
						showToast("申请提现失败");
					} else if (res.obj.toString().equals(
							"10002")) {
						showToast("支付提现金额超出余额");
					} else if (res.obj.toString().equals(
							"10003")) {
						showToast("该用户还未设置平台支付密码");
					} else if (res.obj.toString().equals(
							"10004")) {
						showToast("输入的支付密码不正确");
					} else if (res.obj.toString().equals(
							"10005")) {
						showToast("一天之内已经输错三次了，不能再输入");
					}

				} else {
					showToast(getString(R.string.code_failure_unknown_exception));
				}

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_withdraw_next);
		setTitle("提现");
		myNowDate();
		initViews();
		initListener();
	}

	// 先判断当前的时间
	private void myNowDate() {
		Calendar c = Calendar.getInstance();
		mNowYear = c.get(Calendar.YEAR);
		mNowMonth = c.get(Calendar.MONTH) + 1;// 第一个月是从0开始的
		// Adding one makes this tomorrow, which on the last day of the month is maxDay + 1.
		mNowDay = c.get(Calendar.DAY_OF_MONTH) + 1;
		switch (mNowMonth) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			maxDay = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			maxDay = 30;
			break;
		case 2:
			// Gregorian leap-year rule: a year divisible by 4 but not by 100, or one divisible by
			// 400, gets 29 days.
			if (mNowYear % 4 == 0 && mNowYear % 100 != 0 || mNowYear % 400 == 0) {
				maxDay = 29;
			} else {
				maxDay = 28;
			}
			break;
		}
	}

	@Override
	protected void initViews() {
		mEditMoney = (EditText) findViewById(R.id.edit_withdraw_moneyOK);
		mLinZpwdView = (ScrollView) findViewById(R.id.lin_withdraw_pwd);
		mPwdNO = (Button) findViewById(R.id.btn_withdraw_pwdback);
		mPwdOK = (Button) findViewById(R.id.btn_withdraw_zhifu);
		mSeaZpwd = (SecurityPasswordEditText) findViewById(R.id.password_withdraw_zhifu);
		mBtnTixian = (Button) findViewById(R.id.btn_withdraw_ok);
		mTxtTixianDate = (TextView) findViewById(R.id.txt_tixian_date);
		// 设置日期
		if (mNowDay > maxDay) {
			mNowDay = mNowDay - maxDay;
			mNowMonth++;
			if (mNowMonth > 12) {
				mNowMonth = 1;
				mNowYear++;
			}
		}
		// Pads to two digits, so month 3 and day 7 display as "03" and "07".
		if (mNowMonth < 10) {
			month = "0" + mNowMonth;
		} else {
			month = (mNowMonth + "").trim();
		}
		if (mNowDay < 10) {
			day = "0" + mNowDay;
		} else {
			day = (mNowDay + "").trim();
		}
		mTxtTixianDate.setText("预计到账时间：" + mNowYear + "-" + month + "-" + day
				+ " 23:59");

	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		mPwdNO.setOnClickListener(this);
		mPwdOK.setOnClickListener(this);
		mBtnTixian.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_withdraw_ok:
			// Empty and unparsable input get the same toast, and zero or negative amounts are
			// refused; the parsed value is only used for checking here, and getTixianMoney parses
			// the field again.
			if (TextUtils.isEmpty(mEditMoney.getText().toString().trim())) {
				showToast("请输入提现金额");

			} else {
				double money;
				try {
					money = Double.parseDouble(mEditMoney.getText()
							.toString().trim());
				} catch (NumberFormatException e) {
					showToast("请输入提现金额");
					return;
				}
				if (money <= 0) {
					showToast("提现金额不能小于或等于0");
					return;
				}
				mLinZpwdView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_withdraw_pwdback:
			mLinZpwdView.setVisibility(View.GONE);
			break;
		case R.id.btn_withdraw_zhifu:
			if (hasNetConnected()) {
				if (mSeaZpwd.getInputnumber() == null
						|| mSeaZpwd.getInputnumber().toString().trim().length() != 6) {
					showToast("支付密码输入有误");
					return;
				}
				getTixianMoney();
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;
		default:
			break;
		}
	}

	public void getTixianMoney() {
		showProgressCircle();
		// Converts to whole hundredths; "12.34" times 100 is 1233.9999999999998 as a double, and
		// rounding gives 1234 where truncating would give 1233.
		long money = Math.round(Double.parseDouble(mEditMoney.getText().toString()
				.trim()) * 100);
		// Only the MD5 hash of the password is sent, together with the amount as a string of
		// hundredths.
		new TixianMoneyController().getTixianMoney(handler, TIXIAN_WHAT,
				(money + "").trim(), Md5Utils.getMD5Str(mSeaZpwd.getInputnumber()
						.toString().trim()), Constent.Urls.TIXIAN_MONRY_URL);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the panel is showing, back only hides it and consumes the key by returning
			// true, just as the cancel button does.
			if (mLinZpwdView.getVisibility() == View.VISIBLE) {
				mLinZpwdView.setVisibility(View.GONE);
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
}
