/*
 * Collects a phone number for password recovery, checks network state and number format when the
 * next button is tapped, then asks LoginpasswordIsno to send a verification code. The reply comes
 * back to mHandler tagged with LOGINPWD_ISNO_YZM_WHAT. On a result of "10000" this screen closes
 * and opens MyActivityLoginIsNoPwdTwo, passing the trimmed number in the "phone" extra that the
 * next screen depends on.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.LoginpasswordIsno;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.TextUtils;

/*
 * 用户输入手机号并获取验证码时(从点击本界面起开始计时90s)
 * */
public class MyActivityLoginIsNoPwdOne extends TitleActivity implements View.OnClickListener {

	private EditText mEditLoginPwdIsnoPhone;// 忘记密码手机号
	private Button mBtnLoginPwdIsnoNext;// 下一步
	/**
	 * Message tag shared by the request and mHandler; MyActivityLoginIsNoPwdTwo uses the same
	 * value for its resend requests.
	 */
	private static final int LOGINPWD_ISNO_YZM_WHAT = 14313353;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_login_isnopwd_one);
		setTitle("忘记密码");
		initViews();
		initListener();
	}

	public void startSetPhone() {
		finish();
		Intent mIntent = new Intent(this, CopyOfMyActivityThreeLoginPhone_yes.class);
		startActivity(mIntent);
	}

	@Override
	protected void initViews() {
		mEditLoginPwdIsnoPhone = (EditText) findViewById(R.id.edit_login_isnopwd_phone);
		mBtnLoginPwdIsnoNext = (Button) findViewById(R.id.btn_login_isnopwd_next);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		mBtnLoginPwdIsnoNext.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Runs on the main thread; the progress circle shown in myDataYzm is dismissed first for every
	 * message, even one that is not a Response or has another tag.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressCircle();
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case LOGINPWD_ISNO_YZM_WHAT:
					if (res.isSuccessful) {
						// Only the exact result string "10000" counts as success; any other value
						// from a successful call shows the no-account toast and keeps the user
						// here.
						if (res.obj.toString().equals("10000")) {
							showToast("验证码已发送至您的手机,请注意查收");
							finish();

							Intent mIntent = new Intent(MyActivityLoginIsNoPwdOne.this, MyActivityLoginIsNoPwdTwo.class);
							// The number is read again from the field rather than stored, so the
							// field must still hold what was sent; the next screen reads it under
							// the key "phone".
							mIntent.putExtra("phone", mEditLoginPwdIsnoPhone.getText().toString().trim());
							startActivity(mIntent);
						} else {
							showToast("获取失败,没有此账号信息");
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_isnopwd_next:
			// Network is checked before format, so an offline user never sees the wrong-number
			// message.
			if (hasNetConnected()) {
				if (TextUtils.isPhoneNO(mEditLoginPwdIsnoPhone.getText().toString().trim())) {
					myDataYzm();
				} else {
					showToast("输入的号码有误");
				}
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress circle that mHandler later dismisses, then sends the trimmed number with
	 * the tag that mHandler switches on.
	 */
	public void myDataYzm() {
		showProgressCircle();
		new LoginpasswordIsno().loginpwdIsnoYZM(mHandler, LOGINPWD_ISNO_YZM_WHAT, mEditLoginPwdIsnoPhone.getText().toString().trim(),
				Constent.Urls.LOGINPWD_ISNO_URL);

	}
}
