/*
 * Lets the signed-in user change their phone number by typing the new number twice and entering a
 * verification code. The code button checks the network and the number format, disables itself,
 * starts a 60-second countdown and sends a code request through SetPhoneNumber. The submit button
 * checks that both numbers match and that a code was typed, then sends the change request. Both
 * replies come back to mHandler tagged with their what constant, and the handler turns the string
 * result code into a toast. On "10000" for submit, the handler stores the new phone on the current
 * user and opens MainActivity. mDownTimer is shared by onClick, the handler and onDestroy.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.SetPhoneNumber;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.TextUtils;

/**
 * Description:输入号码的界面
 */
public class MyActivitySetPhoneTwo extends TitleActivity implements View.OnClickListener {
	/** 输入新号码的EditTEXT */
	private EditText mEditSetPhoneTwo1;
	/** 再次输入新号码的EditTEXT */
	private EditText mEditSetPhoneTwo2;
	/** 输入验证码的EditTEXT */
	private EditText mEditSetPhoneTwoYZM;
	/** 验证码的Button */
	private Button mBtnSetPhoneTwoYZM;
	/** 提交的Button */
	private Button mBtnSetPhoneTwoTijiao;
	/** 验证码实现倒计时的类 */
	private CountDownTimer mDownTimer;

	/**
	 * 提交的数据识别标识
	 */
	private static final int SETPHONE_TWO_TIJIAO_WHAT = 14557747;
	/**
	 * 获取验证码的数据识别标识
	 */
	private static final int SETPHONE_TWO_YZM_WHAT = 14417971;
	
	/**
	 * initViews must run before initListener, because the listeners are attached to buttons that
	 * initViews looks up; reversing the order would hit null buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_set_phonenumtwo);
		setTitle("");
		initViews();
		initListener();
	}

	/**
	 * Builds a 60000 ms timer that ticks every 1000 ms but does not start it; onClick starts it.
	 * onTick uses integer division, so 59400 ms remaining shows as 59.
	 */
	@Override
	protected void initViews() {
		mEditSetPhoneTwo1 = (EditText) findViewById(R.id.edit_setphone_twonum1);
		mEditSetPhoneTwo2 = (EditText) findViewById(R.id.edit_setphone_twonum2);
		mEditSetPhoneTwoYZM = (EditText) findViewById(R.id.edit_setphone_twoYZM);
		mBtnSetPhoneTwoYZM = (Button) findViewById(R.id.btn_setphone_twoYZM);
		mBtnSetPhoneTwoTijiao = (Button) findViewById(R.id.btn_setphone_twoXiugai);

		// 实例化验证码倒计时的类
		mDownTimer = new CountDownTimer(60000, 1000) {

			// 重写CountDownTimer的下列方法，每隔一段时间调用一次
			@Override
			public void onTick(long millisUntilFinished) {
				// 把每次收到的毫秒数转换成秒数
				long daojishi = millisUntilFinished / 1000;
				// 把按钮的文字显示为秒数
				mBtnSetPhoneTwoYZM.setText(daojishi + "  \u7ec9\ufffd");
			}

			// Re-enables the code button that onClick disabled, so another code can be requested
			// once the 60 seconds run out.
			@Override
			public void onFinish() {
				mBtnSetPhoneTwoYZM.setText("\u947e\ufffd  \u9359\ufffd");
				mBtnSetPhoneTwoYZM.setEnabled(true);
			}
		};

	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		mBtnSetPhoneTwoYZM.setOnClickListener(this);
		mBtnSetPhoneTwoTijiao.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * 获得服务器返回的数据
	 */
	Handler mHandler = new Handler() {

		// Messages whose obj is not a Response are ignored. When isSuccessful is true, res.obj
		// must be non-null, because toString is called on it for every comparison.
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				// For the code reply, 10001 to 10004 cancel the countdown and restore the button
				// so the user can retry at once. 10000 and 10005 only toast, and the countdown
				// keeps the button disabled until onFinish.
				case SETPHONE_TWO_YZM_WHAT:
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6960\u5c83\u7609\u942e\u4f78\u51e1\u9359\u6226\u20ac\u4f7d\u56a6\u93ae\u3127\u6b91\u93b5\u5b2b\u6e80,\u7487\u950b\u655e\u93b0\u5fd4\u7161\u93c0\ufffd",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10001")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("\u947e\ufffd  \u9359\ufffd");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6fb6\u8fab\u89e6", Toast.LENGTH_SHORT)
									.show();
						} else if (res.obj.toString().equals("10002")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("\u947e\ufffd  \u9359\ufffd");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6960\u5c83\u7609\u942e\u4f77\u7b05\u9359\u621d\u3051\u7490\ufffd",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10003")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("\u947e\ufffd  \u9359\ufffd");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u7455\u4f77\u6168\u93c0\u572d\u6b91\u93c2\u677f\u5f7f\u942e\u4f78\u51e1\u7f01\u5fd3\u74e8\u9366\u3124\u7c21",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10004")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("\u947e\ufffd  \u9359\ufffd");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6748\u64b3\u53c6\u9428\u52ef\u7359\u7487\u4f7a\u721c\u5bb8\u832c\u7ca1\u74d2\u546e\u6902",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10005")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6748\u64b3\u53c6\u9428\u52ef\u7359\u7487\u4f7a\u721c\u6d93\u5d86\ue11c\u7ead\ufffd",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// An unsuccessful code request only toasts; the countdown is not cancelled
						// here, so the button stays disabled for the rest of the 60 s.
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				case SETPHONE_TWO_TIJIAO_WHAT:
					// Closes the progress circle opened by myDataTijiao before checking the
					// result, so it disappears for every submit outcome.
					dismissProgressCircle();
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6dc7\ue1bd\u657c\u93b4\u612c\u59db", Toast.LENGTH_SHORT)
									.show();
							// the app's user (and the one stored for auto login) takes the new number
							User user = PaokeApplication.getCurrentUser();
							// The number is read again from the first field when the reply
							// arrives, not taken from the request. It passed isPhoneNO at submit,
							// so parseLong gets a digit string.
							user.setPhone(Long.parseLong(mEditSetPhoneTwo1.getText().toString().trim()));
							PaokeApplication.setUser(user);

							Intent mIntent = new Intent(MyActivitySetPhoneTwo.this,
									MainActivity.class);
							// This activity is not finished, so it stays on the back stack under
							// MainActivity.
							startActivity(mIntent);
						} else if (res.obj.toString().equals("10001")) {
							// Any code other than 10000 only toasts and leaves the fields as
							// typed, so the user can correct them and submit again.
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6fb6\u8fab\u89e6", Toast.LENGTH_SHORT)
									.show();
						} else if (res.obj.toString().equals("10002")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6960\u5c83\u7609\u942e\u4f77\u7b05\u9359\u621d\u3051\u7490\ufffd",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10003")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u7455\u4f77\u6168\u93c0\u572d\u6b91\u93c2\u677f\u5f7f\u942e\u4f78\u51e1\u7f01\u5fd3\u74e8\u9366\u3124\u7c21",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10004")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6748\u64b3\u53c6\u9428\u52ef\u7359\u7487\u4f7a\u721c\u5bb8\u832c\u7ca1\u74d2\u546e\u6902",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10005")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "\u6748\u64b3\u53c6\u9428\u52ef\u7359\u7487\u4f7a\u721c\u6d93\u5d86\ue11c\u7ead\ufffd",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 当点击验证码时
		case R.id.btn_setphone_twoYZM:
			// The network check comes first, so with no connection the network toast appears
			// whatever number was typed.
			if (hasNetConnected()) {
			if (TextUtils.isPhoneNO(mEditSetPhoneTwo1.getText().toString().trim())) {
				// The button is disabled and the countdown started before the request goes out,
				// which blocks repeat taps while it is pending. Only onFinish or an error code in
				// the handler enable it again.
				mBtnSetPhoneTwoYZM.setEnabled(false);
				mDownTimer.start();
				myDataYzm();
			} else {
				showToast(getString(R.string.phonenumisNO));
			}
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;

		// 当确认提交时
		case R.id.btn_setphone_twoXiugai:
			// Both entries must pass isPhoneNO and be equal after trim, and the code must be
			// non-empty after trim. Unlike the code button, this path does not check the network
			// first.
			if (TextUtils.isPhoneNO(mEditSetPhoneTwo1.getText().toString().trim())
					&& TextUtils.isPhoneNO(mEditSetPhoneTwo2.getText().toString().trim())) {
				// 输入的手机号一致时
				if (mEditSetPhoneTwo1.getText().toString().trim()
						.equals(mEditSetPhoneTwo2.getText().toString().trim())) {
					// 输入的验证码为空时
					if (mEditSetPhoneTwoYZM.getText().toString().trim().length() == 0) {
						showToast("\u6960\u5c83\u7609\u942e\u4f77\u7b09\u9473\u6212\u8d1f\u7ecc\ufffd");
					} else {
						myDataTijiao();
					}
				} else {
					showToast("\u6d93\u3086\ue0bc\u6748\u64b3\u53c6\u9428\u52eb\u5f7f\u942e\u4f77\u7b09\u6d93\u20ac\u9477\ufffd");
				}
			} else {
				showToast(getString(R.string.phonenumisNO));
			}
			break;
		}

	}

	/**
	 * 执行提交的方法
	 */
	public void myDataTijiao() {
		// Shown here and closed only in the handler's SETPHONE_TWO_TIJIAO_WHAT branch.
		showProgressCircle();
		SetPhoneNumber mSetPhoneNumber = new SetPhoneNumber();
		// Sends the trimmed code, the new number, the user id as a string and
		// COMPILE_SET_PHONE_URL. The trim applies only to the empty literal, so the id is
		// converted to text unchanged.
		mSetPhoneNumber.setPhoneFour(mHandler, SETPHONE_TWO_TIJIAO_WHAT,
				mEditSetPhoneTwoYZM.getText().toString().trim(), mEditSetPhoneTwo1.getText()
						.toString().trim(), PaokeApplication.getCurrentUser().getUserId() + "".trim(),
				Constent.Urls.COMPILE_SET_PHONE_URL);
	}

	/**
	 * 执行获取验证码的方法
	 */
	public void myDataYzm() {
		SetPhoneNumber mSetPhoneNumber = new SetPhoneNumber();
		// Uses the same URL as the submit call; the handler tells the two replies apart only by
		// SETPHONE_TWO_YZM_WHAT versus SETPHONE_TWO_TIJIAO_WHAT.
		mSetPhoneNumber.setPhoneThree(mHandler, SETPHONE_TWO_YZM_WHAT,
				mEditSetPhoneTwo1.getText().toString().trim(), PaokeApplication.getCurrentUser()
						.getUserId()
						+ "".trim(), Constent.Urls.COMPILE_SET_PHONE_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks, so onTick and onFinish no longer change the button after the
		// activity is destroyed.
		mDownTimer.cancel();
	}
}
