/*
 * Binds a phone number to the account after a third-party login. onClick checks the input and
 * hands each request to ThreeLoginController together with mHandler and a what-code. Replies come
 * back through mHandler, which switches on that code. The countdown timer keeps the "get code"
 * button disabled for a minute after each request. A successful bind sets the current user's phone
 * flag, then sends the user to payment-password setup, to profile completion, or to MainActivity.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.ThreeLoginController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.Md5Utils;
import com.belmemex.paoke.utils.ShowToast;
import com.belmemex.paoke.utils.TextUtils;

/**
 * 三方登录绑定手机
 * */
public class CopyOfMyActivityThreeLoginPhone_yes extends TitleActivity implements View.OnClickListener{


	EditText three_phone,three_yzm,three_pwsword;
	Button three_btn_yzm ,three_btn_bangding;
	/** 获取验证码 */
	private final static int PHONE_YAM_WHAT = 0xed4567;
	/** 绑定手机号 */
	private final static int PHONE_WHAT = 0xac0987;

	/**
	 * Created in onCreate before any click can arrive, because onClick and mHandler both use it.
	 * It is cancelled in onDestroy.
	 */
	private CountDownTimer mDownTimer;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.three_login_phone);
		setTitle("绑定手机");

		initViews();
		initListener();

		// 实例化一个倒计时
		mDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				three_btn_yzm.setText(millisUntilFinished / 1000 + "  秒");
				System.out.println(millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				three_btn_yzm.setText("获  取");
				three_btn_yzm.setEnabled(true);
			}
		};
	}

	@Override
	protected void initViews() {

		three_phone = (EditText) findViewById(R.id.three_phone);
		three_yzm = (EditText) findViewById(R.id.three_yzm);
		three_btn_yzm = (Button) findViewById(R.id.three_btn_yzm);
		three_btn_bangding = (Button) findViewById(R.id.three_btn_bangding);
		three_pwsword = (EditText) findViewById(R.id.three_pwsword);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		three_btn_yzm.setOnClickListener(this);
		three_btn_bangding.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.three_btn_yzm:
			if (hasNetConnected()) {
				// The length must be exactly 11 characters. This branch does not trim, so a stray
				// space makes the check fail, while the bind branch does trim.
				if (three_phone.getText().toString().length() ==11) {

					// The countdown starts and the button is disabled before the request goes out,
					// so repeated taps cannot send more codes during the minute. Only onFinish or
					// a "10001" reply re-enables it.
					mDownTimer.start();// 开始计时
					three_btn_yzm.setEnabled(false);
					ThreeLoginController mThreeLoginController = new ThreeLoginController();
					mThreeLoginController
							.getThreePhoneYZM(mHandler, PHONE_YAM_WHAT,
									three_phone.getText().toString(),
									Constent.Urls.GET_THREE_PHONE_URL);
				} else {
					showToast("手机号输入有误");
				}
			} else {
				ShowToast.showShort(this, "请求失败, 无网络链接");
			}
			break;
		case R.id.three_btn_bangding:
			if (hasNetConnected()) {
				// Checks run in order: network, trimmed 11-character phone, TextUtils.isPwd on the
				// trimmed password, then a non-empty code. Only the first failing check shows its
				// toast.
				if (three_phone.getText().toString().trim().length() == 11) {
					if (TextUtils.isPwd(three_pwsword.getText().toString()
							.trim())) {
						if (three_yzm.getText().toString().length() > 0) {
							ThreeLoginController mController = new ThreeLoginController();
							// The password is sent as an MD5 hash from Md5Utils, never as typed.
							// The request also carries the current user's id, so a current user
							// must exist here.
							mController.getThreePhone(mHandler, PHONE_WHAT,
									three_phone.getText().toString().trim(),
									Md5Utils.getMD5Str(three_pwsword.getText()
											.toString().trim()),
									three_yzm.getText().toString().trim(),
									PaokeApplication.getCurrentUser().getUserId()
											+ "".trim(),
									Constent.Urls.GET_THREE_PHONE_URL);
						} else {
							showToast("验证码不能为空");
						}

					} else {
						showToast("请输入6-16位密码");
					}
				} else {
					showToast("手机号输入有误");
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
	 * 接受异步加载的方法结果数据
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case PHONE_WHAT:// 绑定手机号
				{
					if (!res.isSuccessful) {
						showToast(getString(R.string.code_failure_unknown_exception));
					} else if (res.obj.toString().equals("10000")) {
						showToast("绑定手机成功");
						// If there is no current user, a new User is created so the phone flag can
						// still be set and stored.
						User user = PaokeApplication.getCurrentUser();
						if(user == null){
							user = new User();
						}
						user.setThreeIsPhone(true);
						PaokeApplication.setUser(user);
						// Profile complete with account set leads straight to main. Profile
						// complete without an account offers payment-password setup. Profile
						// incomplete offers completion instead. Cancelling either dialog goes to
						// main.
						if (PaokeApplication.getCurrentUser().isUserInfo()) {
							if(!PaokeApplication.getCurrentUser().isAccount()){
								AlertDialog.Builder builder = new AlertDialog.Builder(CopyOfMyActivityThreeLoginPhone_yes.this);
								builder.setTitle("绑定手机成功");
								builder.setMessage("支付密码未设置,是否现在去设置?");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// finish() only marks the activity to close, so
										// startActivity still runs from this context afterwards.
										finish();
										startActivity(new Intent(CopyOfMyActivityThreeLoginPhone_yes.this, SetZhifupwdActivity.class));
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										startMain();
									}
								});
								builder.show();
							} else {
								startMain();
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(CopyOfMyActivityThreeLoginPhone_yes.this);
							builder.setMessage("信息尚未完善,是否现在去完善?");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
									startXinxi();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startMain();
								}
							});
							builder.show();
						}
					} else if (res.obj.toString().equals("10001")) {
						showToast("号码已被绑定");
					} else if (res.obj.toString().equals("10002")) {
						showToast("验证码有误");
					} else if (res.obj.toString().equals("10003")) {
						showToast("验证码已超时");
					}
				}
					break;
				case PHONE_YAM_WHAT:// 获取验证码
				{
					if (res.isSuccessful) {
						// 成功
						if (res.obj.toString().equals("10000")) {
							showToast("验证码已发送至您的手机,请注意查收");
						} else if (res.obj.toString().equals("10001")) {
							// This reply stops the countdown early and restores the button, so the
							// user can enter a different number at once.
							mDownTimer.cancel();
							three_btn_yzm.setEnabled(true);
							three_btn_yzm.setText("验证码");
							showToast("号码已被绑定");
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
				}
					break;
				}
			}

		}
	};

	/**
	 * Does not finish this activity itself; the dialog handler calls finish() before calling it.
	 */
	public void startXinxi() {
		Intent mIntent = new Intent(this,
				MyActivityRegisterSuccessfully.class);
		startActivity(mIntent);
	}

	public void startMain() {
		finish();
		Intent mIntent = new Intent(this, MainActivity.class);
		startActivity(mIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from writing to the button after the activity is gone.
		mDownTimer.cancel();
	}
}
