/*
 * Runs the first step of resetting the payment password: the user enters an 11-character phone
 * number, asks for a verification code, then submits that code for checking. Both requests go
 * through CompileZhifuPwdController with the shared mHandler, which tells the replies apart by
 * their what value and branches on the result code in Response.obj. Asking for a code disables the
 * code button and starts a 60-second countdown that enables it again when it ends. A passing check
 * opens MyActivitySetZpwdTwo with the phone number, the code and a zhifu extra of 2.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.CompileZhifuPwdController;
import com.belmemex.paoke.entities.Response;

public class MyActivityWangjiZhifuPwd extends TitleActivity implements
		View.OnClickListener {

	private EditText mEditZhifuPhone, mEditZhifuYzm;
	private Button mBtnZhituPwdUp, mBtnZhifuYzm;
	/**
	 * These what values tag each controller reply so handleMessage can route it; the two must stay
	 * different.
	 */
	private static final int SET_ZHIFU_PWD = 12265080;
	private static final int SET_ZHIFU_PWD_YZM = 11150149;
	/**
	 * Messages whose obj is not a Response are ignored, and an unsuccessful Response shows the
	 * generic failure toast whichever request it answers; result codes not listed fall through
	 * with no feedback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					switch (msg.what) {
					case SET_ZHIFU_PWD_YZM:
						if (res.isSuccessful) {
							if (res.obj.toString().equals(
									"10000")) {
								showToast("验证码已发送至您的手机,请注意查收");
							} else if (res.obj.toString().equals(
									"10016")) {
								// With this code the countdown is cancelled and the button
								// restored at once, so the user can correct the number without
								// waiting out the remaining seconds.
								mDownTimer.cancel();
								mBtnZhifuYzm.setEnabled(true);
								mBtnZhifuYzm.setText("验证码");
								showToast("手机号与当前账号绑定的不一致");
							} else if (res.obj.toString().equals(
									"10015")) {
								showToast("今日已重置三次,不允许再重置了");
							}
						}
						break;
					case SET_ZHIFU_PWD:
						if (res.obj.toString().equals("10000")) {
							showToast("验证成功");
							Intent mIntent = new Intent(
									MyActivityWangjiZhifuPwd.this,
									MyActivitySetZpwdTwo.class);
							// The fields are read again when the reply arrives, so any edits made
							// while the request was pending are what get forwarded.
							mIntent.putExtra("phone", mEditZhifuPhone.getText()
									.toString().trim());
							mIntent.putExtra("code", mEditZhifuYzm.getText()
									.toString().trim());
							mIntent.putExtra("zhifu", 2);
							startActivity(mIntent);
						} else if (res.obj.toString().equals(
								"10004")) {
							showToast("验证码超时");
						} else if (res.obj.toString().equals(
								"10005")) {
							showToast("验证码错误");
						} else if (res.obj.toString().equals(
								"10016")) {
							showToast("手机号与当前账号绑定的不一致");
						}
						break;
					default:
						break;
					}
				} else {
					showToast(getString(R.string.code_failure_unknown_exception));
				}

			}
		};
	};
	private CountDownTimer mDownTimer;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_set_zhifu_pwd);
		setTitle("重置支付密码");
		initViews();
		initListener();

		// Built after initViews because its callbacks use mBtnZhifuYzm, and it must exist before
		// onClick can start it; with 42,300 ms left, integer division shows "42  秒".
		mDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mBtnZhifuYzm.setText((millisUntilFinished / 1000) + "  秒");
				System.out.println(millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				mBtnZhifuYzm.setText("获  取");
				mBtnZhifuYzm.setEnabled(true);

			}
		};
	}

	@Override
	protected void initViews() {

		mBtnZhituPwdUp = (Button) findViewById(R.id.btn_set_zhifupwd);
		mEditZhifuPhone = (EditText) findViewById(R.id.edit_setzhifu_phone);
		mEditZhifuYzm = (EditText) findViewById(R.id.edit_setzhifupwd_YAM);
		mBtnZhifuYzm = (Button) findViewById(R.id.btn_setzhifu_yzmo);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		mBtnZhituPwdUp.setOnClickListener(this);
		mBtnZhifuYzm.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_zhifupwd:
			// Only the trimmed length is checked, which must be exactly 11; the characters
			// themselves are not checked.
			if (mEditZhifuPhone == null
					|| mEditZhifuPhone.getText().toString().trim().length() != 11) {
				showToast("手机号输入有误");
				return;
			}
			if (mEditZhifuYzm == null
					|| mEditZhifuYzm.getText().toString().trim().length() == 0) {
				showToast("验证码不能为空");
				return;
			}
			getCompileIsyzm();
			break;
		case R.id.btn_setzhifu_yzmo:
			if (hasNetConnected()) {
				if (mEditZhifuPhone == null
						|| mEditZhifuPhone.getText().toString().trim().length() != 11) {
					showToast("手机号输入有误");
					return;
				}
				// The button is disabled before the request is sent, so repeated taps cannot start
				// overlapping requests while the countdown runs.
				mBtnZhifuYzm.setEnabled(false);
				mDownTimer.start();
				getCompileZhiPwd();
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;
		default:
			break;
		}
	}

	// 获取手机验证码
	public void getCompileZhiPwd() {
		// The trimmed phone number is sent, and the reply comes back to mHandler tagged
		// SET_ZHIFU_PWD_YZM.
		new CompileZhifuPwdController().getCompileZhifuPwdYZM(mHandler,
				SET_ZHIFU_PWD_YZM, mEditZhifuPhone.getText().toString()
						.trim(), Constent.Urls.GET_COMPILE_ZHIFU_PWD);
	}

	// 获取确认验证码
	public void getCompileIsyzm() {
		// This uses the same URL as the code request; the controller method and the SET_ZHIFU_PWD
		// tag are what set the check apart.
		new CompileZhifuPwdController().getCompileQuerenYZM(mHandler,
				SET_ZHIFU_PWD, mEditZhifuPhone.getText().toString().trim(),
				mEditZhifuYzm.getText().toString(),
				Constent.Urls.GET_COMPILE_ZHIFU_PWD);
	}
}
