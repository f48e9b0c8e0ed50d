/*
 * Finishes password recovery: shows the phone number passed in the "phone" extra, runs a 90-second
 * resend countdown, and submits the code together with a new password. The resend and the reset
 * both go through LoginpasswordIsno to the same URL and report back through mHandler, which tells
 * them apart by message tag. The countdown label doubles as the resend button; it stays disabled
 * while the timer runs and is enabled again when the timer finishes or when the server rejects the
 * account or the code. The timer is built before initViews because initViews starts it, and
 * onDestroy cancels it.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.LoginpasswordIsno;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.Md5Utils;

/**
 * 根据手机号重新重置登录密码
 *
 */

public class MyActivityLoginIsNoPwdTwo extends TitleActivity implements View.OnClickListener {

	private EditText mEditLoginpwdIsnoYZM;// 验证码输入
	private EditText mEditLoginPwdOne;// 密码1
	private EditText mEditLoginPwdTwo;// 密码2
	private TextView mTxtLoginPhone;// 上个界面输入的手机号
	private Button mBtnUpPassword;// 提交修改密码
	private TextView mTxtShowDownTime;// 显示倒计时，以及重新获取
	private CountDownTimer mDownTimer;
	private String phonenumber;

	private static final int LOGINPWD_ISNO_YZM_WHAT = 14313353;
	private static final int LOGINPWD_ISNO_UPPWD_WHAT = 13382742;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_login_isnopwd_two);
		// Read once here; both myDataYzm and myData send this value, never anything the user can
		// edit on this screen.
		phonenumber = getIntent().getStringExtra("phone");
		// 90000 ms in total with 1000 ms ticks; onTick shows whole seconds by integer division,
		// e.g. 45300 ms left shows 45.
		mDownTimer = new CountDownTimer(90000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks arrive through the main looper after start() returns, which is why
				// initViews can start the timer before it looks up this view.
				mTxtShowDownTime.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				mTxtShowDownTime.setText("点击重新获取");
				mTxtShowDownTime.setEnabled(true);
			}
		};
		initViews();
		initData();
		initListener();
	}

	@Override
	protected void initViews() {
		// Starts counting on entry because the previous screen has just had a code sent.
		mDownTimer.start();
		mEditLoginpwdIsnoYZM = (EditText) findViewById(R.id.edit_login_pwd_isno_YZM);
		mEditLoginPwdOne = (EditText) findViewById(R.id.edit_login_isnopwd_pwdone);
		mEditLoginPwdTwo = (EditText) findViewById(R.id.edit_login_isnopwd_pwdtwo);
		mTxtLoginPhone = (TextView) findViewById(R.id.txt_login_pwd_isno_phone);
		mTxtLoginPhone.setText("验证码已发送至" + phonenumber);
		mTxtShowDownTime = (TextView) findViewById(R.id.txt_login_isnopwd_showtime);
		// Disabled while counting so taps are ignored until onFinish or a rejected request enables
		// it again.
		mTxtShowDownTime.setEnabled(false);
		mBtnUpPassword = (Button) findViewById(R.id.btn_loginpwd_isno_uppwd);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		mTxtShowDownTime.setOnClickListener(this);
		mBtnUpPassword.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * Only the reset branch dismisses the progress circle, because myDataYzm never shows one.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case LOGINPWD_ISNO_YZM_WHAT:
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							showToast("验证码已发送至您的手机,请注意查收");
						} else {
							showToast("没有此账号信息");
							// Stops the countdown and turns the label back into a tappable resend
							// control so the user can retry at once.
							mDownTimer.cancel();
							mTxtShowDownTime.setText("获取验证码");
							mTxtShowDownTime.setEnabled(true);
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				case LOGINPWD_ISNO_UPPWD_WHAT:
					dismissProgressCircle();
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							showToast("密码重置成功");
							// MainActivity is opened without finishing this screen, so this screen
							// stays on the back stack.
							Intent mIntent = new Intent(MyActivityLoginIsNoPwdTwo.this, MainActivity.class);
							startActivity(mIntent);

						} else if (res.obj.toString().equals("10004")) {
							mDownTimer.cancel();
							mTxtShowDownTime.setText("获取验证码");
							mTxtShowDownTime.setEnabled(true);
							showToast("验证码已超时");
						} else if (res.obj.toString().equals("10005")) {
							showToast("验证码不正确");
							mDownTimer.cancel();
							mTxtShowDownTime.setText("获取验证码");
							mTxtShowDownTime.setEnabled(true);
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
		case R.id.txt_login_isnopwd_showtime:
			if (hasNetConnected()) {
				// Restarts the 90-second window and disables the label before sending, so a second
				// tap cannot fire while the request is pending.
				mDownTimer.start();
				mTxtShowDownTime.setEnabled(false);
				myDataYzm();
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;
		case R.id.btn_loginpwd_isno_uppwd:
			if (hasNetConnected()) {
				// All three fields must be non-empty after trimming; only then are the two
				// passwords compared, and only the first is hashed and sent.
				if (!TextUtils.isEmpty(mEditLoginpwdIsnoYZM.getText().toString().trim())
						&& !TextUtils.isEmpty(mEditLoginPwdOne.getText().toString().trim())
						&& !TextUtils.isEmpty(mEditLoginPwdTwo.getText().toString().trim())) {
					if (mEditLoginPwdOne.getText().toString().trim().equals(mEditLoginPwdTwo.getText().toString().trim())) {
						myData();
					} else {
						showToast("两次输入的密码不一致");
					}
				} else {
					showToast("请输入完整的信息");
				}
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;
		default:
			break;
		}
	}

	public void myDataYzm() {
		mDownTimer.start();
		new LoginpasswordIsno().loginpwdIsnoYZM(mHandler, LOGINPWD_ISNO_YZM_WHAT, phonenumber, Constent.Urls.LOGINPWD_ISNO_URL);

	}

	public void myData() {
		showProgressCircle();
		// The new password is sent as its MD5 hash while the code is sent as typed; the phone
		// comes from the intent extra.
		new LoginpasswordIsno().loginpwdIsnoConttroller(mHandler, LOGINPWD_ISNO_UPPWD_WHAT, phonenumber,
				Md5Utils.getMD5Str(mEditLoginPwdOne.getText().toString().trim()),
				mEditLoginpwdIsnoYZM.getText().toString().trim(), Constent.Urls.LOGINPWD_ISNO_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks that would otherwise keep writing to the label after the
		// screen is gone.
		mDownTimer.cancel();
	}
}
