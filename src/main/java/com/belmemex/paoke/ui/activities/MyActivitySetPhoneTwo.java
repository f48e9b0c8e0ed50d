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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_set_phonenumtwo);
		setTitle("");
		initViews();
		initListener();
	}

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
				mBtnSetPhoneTwoYZM.setText(daojishi + "  秒");
			}

			@Override
			public void onFinish() {
				mBtnSetPhoneTwoYZM.setText("获  取");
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

		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case SETPHONE_TWO_YZM_WHAT:
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "验证码已发送至您的手机,请注意查收",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10001")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("获  取");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "失败", Toast.LENGTH_SHORT)
									.show();
						} else if (res.obj.toString().equals("10002")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("获  取");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "验证码下发失败",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10003")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("获  取");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "要修改的新号码已经存在了",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10004")) {
							mDownTimer.cancel();
							mBtnSetPhoneTwoYZM.setText("获  取");
							mBtnSetPhoneTwoYZM.setEnabled(true);
							Toast.makeText(MyActivitySetPhoneTwo.this, "输入的验证码已经超时",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10005")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "输入的验证码不正确",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				case SETPHONE_TWO_TIJIAO_WHAT:
					dismissProgressCircle();
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "修改成功", Toast.LENGTH_SHORT)
									.show();
							// the app's user (and the one stored for auto login) takes the new number
							User user = PaokeApplication.getUser_2();
							user.setPhone(Long.parseLong(mEditSetPhoneTwo1.getText().toString().trim()));
							PaokeApplication.setUser(user);

							Intent mIntent = new Intent(MyActivitySetPhoneTwo.this,
									MainActivity.class);
							startActivity(mIntent);
						} else if (res.obj.toString().equals("10001")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "失败", Toast.LENGTH_SHORT)
									.show();
						} else if (res.obj.toString().equals("10002")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "验证码下发失败",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10003")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "要修改的新号码已经存在了",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10004")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "输入的验证码已经超时",
									Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10005")) {
							Toast.makeText(MyActivitySetPhoneTwo.this, "输入的验证码不正确",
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
			if (hasNetConnected()) {
			if (TextUtils.isPhoneNO(mEditSetPhoneTwo1.getText().toString().trim())) {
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
			if (TextUtils.isPhoneNO(mEditSetPhoneTwo1.getText().toString().trim())
					&& TextUtils.isPhoneNO(mEditSetPhoneTwo2.getText().toString().trim())) {
				// 输入的手机号一致时
				if (mEditSetPhoneTwo1.getText().toString().trim()
						.equals(mEditSetPhoneTwo2.getText().toString().trim())) {
					// 输入的验证码为空时
					if (mEditSetPhoneTwoYZM.getText().toString().trim().length() == 0) {
						showToast("验证码不能为空");
					} else {
						myDataTijiao();
					}
				} else {
					showToast("两次输入的号码不一致");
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
		showProgressCircle();
		SetPhoneNumber mSetPhoneNumber = new SetPhoneNumber();
		mSetPhoneNumber.setPhoneFour(mHandler, SETPHONE_TWO_TIJIAO_WHAT,
				mEditSetPhoneTwoYZM.getText().toString().trim(), mEditSetPhoneTwo1.getText()
						.toString().trim(), PaokeApplication.getUser_2().getUserId() + "".trim(),
				Constent.Urls.COMPILE_SET_PHONE_URL);
	}

	/**
	 * 执行获取验证码的方法
	 */
	public void myDataYzm() {
		SetPhoneNumber mSetPhoneNumber = new SetPhoneNumber();
		mSetPhoneNumber.setPhoneThree(mHandler, SETPHONE_TWO_YZM_WHAT,
				mEditSetPhoneTwo1.getText().toString().trim(), PaokeApplication.getUser_2()
						.getUserId()
						+ "".trim(), Constent.Urls.COMPILE_SET_PHONE_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDownTimer.cancel();
	}
}
