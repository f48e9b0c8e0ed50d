/*
 * First step of changing the bound phone number. When getThreeIS() is true and getThreeIsPhone()
 * is false, a dialog either forwards to MyActivityThreeLoginPhone or closes the screen; otherwise
 * views and listeners are set up. The code button checks that the typed number equals the
 * account's phone, locks that field, starts a 60-second countdown and requests an SMS code. The
 * next button then sends the code together with the number. Both replies reach mHandler under
 * their own tag: most failures on the code request reset the countdown button, and success on the
 * next step clears the form and opens MyActivitySetPhoneTwo.
 */
package com.belmemex.paoke.ui.activities;

import android.content.DialogInterface;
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
import com.belmemex.paoke.utils.TextUtils;

/**
 * 修改手机号码第一步
 *
 */
public class MyActivitySetPhoneOne extends TitleActivity implements android.view.View.OnClickListener{
	private Button mBtnSetPhoneNext, mBtnSetPhoneYZMone;
 	private EditText mEditSetOnePhone,  mEditSetOneYZM;
 	/**
 	 * One tag per request, so mHandler can tell the code-request reply from the next-step reply.
 	 */
 	private static final int SETPHONE_ONE_YZM_WHAT = 14354823,SETPHONE_ONE__WHAT=11376758;
 	/**
 	 * Drives the lockout of the code button: onTick rewrites its label and onFinish restores it.
 	 */
 	private CountDownTimer mDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_set_phonenumone);
		// In this branch views are never looked up and listeners never set, so the layout is shown
		// but its buttons do nothing.
		if (PaokeApplication.getCurrentUser().getThreeIS() && !PaokeApplication.getCurrentUser().getThreeIsPhone()) {
			android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(this);
			builder.setMessage("手机号码尚未设置");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startSetPhone();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.show();
		} else {
			setTitle("");
			initViews();
			initListener();
			initData();
		}
	}
	
	/**
	 * This screen finishes before the phone-setting screen starts, so pressing back there does not
	 * return here.
	 */
	public void startSetPhone(){
		finish();
		Intent mIntent=new Intent(this,MyActivityThreeLoginPhone.class);
		startActivity(mIntent);
	}

	@Override
	protected void initViews() {
		mBtnSetPhoneNext=(Button) findViewById(R.id.btn_setphonenumone_next);
		mBtnSetPhoneYZMone=(Button) findViewById(R.id.btn_setphone_yzmone);
		mEditSetOnePhone=(EditText) findViewById(R.id.edit_setphoneOne);
		mEditSetOneYZM=(EditText) findViewById(R.id.edit_setphone_YAMone);
		// Runs 60000 ms in total with a tick every 1000 ms. The label counts down in whole
		// seconds, and onFinish puts back the original text and re-enables the button.
		mDownTimer = new CountDownTimer(60000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {// 计时过程
				// Integer division drops the milliseconds, so 59800 ms left is shown as "59 秒".
				mBtnSetPhoneYZMone.setText(millisUntilFinished / 1000+" 秒");
				System.out.println(millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				mBtnSetPhoneYZMone.setText("获  取");
				mBtnSetPhoneYZMone.setEnabled(true);
			}
		};
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		mBtnSetPhoneNext.setOnClickListener(this);
		mBtnSetPhoneYZMone.setOnClickListener(this);
	}

	@Override
	protected void initData() {	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setphone_yzmone://获取验证码
			if (hasNetConnected()) {
				if (TextUtils.isPhoneNO(mEditSetOnePhone.getText().toString().trim())) {
					if (mEditSetOnePhone.getText().toString().trim().equals(PaokeApplication.getCurrentUser().getPhone()+"" .trim())) {
						// The button is disabled and the phone field locked before the request, so
						// the number that myDataNext sends later is the one the code went to.
						mBtnSetPhoneYZMone.setEnabled(false);
						mDownTimer.start();
						mEditSetOnePhone.setEnabled(false);
						myDataYZM();//验证方法
					}else{
						showToast("号码有误,请输入当前账号绑定的手机号");
					}
				} else {
					showToast(getString(R.string.phonenumisNO));
				}
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
		break;
		case R.id.btn_setphonenumone_next://点击下一步
			if (hasNetConnected()) {
				// Only emptiness is checked here; whether the code is correct is decided by the
				// server's reply.
				if (mEditSetOneYZM.getText().toString().trim().length()!=0) {
					myDataNext();//验证方法
				} else {
					showToast("验证码不能为空");
				}
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
		break;
		default:break;
		}
	}
	
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				// This branch does not dismiss a progress circle, because myDataYZM never shows
				// one.
				case SETPHONE_ONE_YZM_WHAT://验证码
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {//验证码下发成功
							Toast.makeText(MyActivitySetPhoneOne.this, "验证码已发送至您的手机,请注意查收",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10001")) {//失败
							// Codes 10001 to 10004 cancel the timer and re-enable the button so
							// the user can request again at once. Code 10005 leaves the countdown
							// running.
							mDownTimer.cancel();
							mBtnSetPhoneYZMone.setText("获  取");
							mBtnSetPhoneYZMone.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneOne.this, "失败",Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10002")) {
							mDownTimer.cancel();
							mBtnSetPhoneYZMone.setText("获  取");
							mBtnSetPhoneYZMone.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneOne.this, "验证码下发失败",Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10003")) {
							mDownTimer.cancel();
							mBtnSetPhoneYZMone.setText("获  取");
							mBtnSetPhoneYZMone.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneOne.this, "要修改的新号码已经存在了",Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10004")) {
							mDownTimer.cancel();
							mBtnSetPhoneYZMone.setText("获  取");
							mBtnSetPhoneYZMone.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneOne.this, "输入的验证码已经超时", Toast.LENGTH_SHORT).show();
							
						} else if (res.obj.toString().equals("10005")) {
							Toast.makeText(MyActivitySetPhoneOne.this, "输入的验证码不正确",Toast.LENGTH_SHORT).show();
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				case SETPHONE_ONE__WHAT://点击下一步
					// Dismisses the circle shown in myDataNext before any result code is examined.
					dismissProgressCircle();
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {//成功
								// Fields are reset before step two opens, so returning here finds
								// an empty form and an unlocked phone field.
								mDownTimer.cancel();
								mBtnSetPhoneYZMone.setText("获  取");
								mBtnSetPhoneYZMone.setEnabled(true);
								mEditSetOnePhone.setText("");
								mEditSetOnePhone.setEnabled(true);
								mEditSetOneYZM.setText("");
								Intent mIntent=new Intent(MyActivitySetPhoneOne.this,MyActivitySetPhoneTwo.class);
								startActivity(mIntent);
						} else if (res.obj.toString().equals("10001")) {//失败
							// Unlike the code-request branch, failures here leave the countdown
							// and the locked phone field as they are.
							Toast.makeText(MyActivitySetPhoneOne.this, "失败",Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10002")) {
							Toast.makeText(MyActivitySetPhoneOne.this, "验证码下发失败", Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10003")) {
							Toast.makeText(MyActivitySetPhoneOne.this, "要修改的新号码已经存在了",Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10004")) {
							Toast.makeText(MyActivitySetPhoneOne.this, "输入的验证码已经超时",Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10005")) {
							Toast.makeText(MyActivitySetPhoneOne.this, "输入的验证码不正确",Toast.LENGTH_SHORT).show();
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				default:break;
				}
			}
		}
	};
	
	/**
	 *修改手机号码验证码
	 */
	public void myDataYZM(){
		// Sends only the trimmed phone number to COMPILE_SET_PHONE_URL. The reply arrives tagged
		// SETPHONE_ONE_YZM_WHAT.
		new SetPhoneNumber().setPhoneOne(mHandler, SETPHONE_ONE_YZM_WHAT, mEditSetOnePhone.getText().toString().trim(),
				Constent.Urls.COMPILE_SET_PHONE_URL);
	}
	/**
	 *修改手机号码验证码进入下一步
	 */
	public void myDataNext(){
		// Dismissed in the SETPHONE_ONE__WHAT branch of mHandler.
		showProgressCircle();
		// Passes the code first and the phone second, to the same URL as the code request. The
		// reply arrives tagged SETPHONE_ONE__WHAT.
		new SetPhoneNumber().setPhoneTwo(mHandler, SETPHONE_ONE__WHAT, mEditSetOneYZM.getText().toString().trim(), mEditSetOnePhone.getText().toString().trim(),
				Constent.Urls.COMPILE_SET_PHONE_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDownTimer != null) { // not made while the bind-a-phone prompt shows
			// Cancelling stops any further onTick or onFinish calls from updating the button after
			// the activity is destroyed.
			mDownTimer.cancel();
		}
	}
}
