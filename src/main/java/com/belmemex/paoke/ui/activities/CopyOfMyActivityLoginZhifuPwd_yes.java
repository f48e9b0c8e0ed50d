/*
 * Collects a six-digit payment password and submits it to the server. On the confirm click it
 * checks the network and the input length, then getMydata sends the current user's id and the MD5
 * of the input through LoginZhifuPwdController, which replies to mHandler tagged ZHIFU_WHAT. When
 * the reply payload reads "10000", the logged-in user is marked as having an account and stored
 * back on PaokeApplication. startMain then closes this screen and opens MainActivity.
 */
package com.belmemex.paoke.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.LoginZhifuPwdController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

/**
 * 登录支付密码
 */
public class CopyOfMyActivityLoginZhifuPwd_yes extends TitleActivity implements
		View.OnClickListener {

	// ui
	private SecurityPasswordEditText pass;
	private Button mBtnQueren;

	// 设置支付密码请求的消息标识
	private static final int ZHIFU_WHAT = 11158886;

	
	

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.view_activity_login_zhifupwd);
		setTitle("设置支付密码");
		// Only views and listeners are set up here, because initSetting and initData are empty in
		// this class.
		this.initViews();
		this.initListener();

	}

	@Override
	protected void initViews() {
		pass = (SecurityPasswordEditText) this
				.findViewById(R.id.login_zhifu_pwd);
		mBtnQueren = (Button) this.findViewById(R.id.btn_zhifupwd_tijiao);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		mBtnQueren.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zhifupwd_tijiao: // 确定登录支付密码
			// Checks run in order: network first, then that some input exists, then that the
			// trimmed input is exactly 6 characters.
			if (this.hasNetConnected()) {
				// 校验准确性
				if (pass.getInputnumber() != null) {
					// For example, "12345" shows the six-digit toast and returns without sending
					// anything.
					if (!(pass.getInputnumber().toString().trim().length() == 6)) {
						Toast.makeText(this, "请输入完整的6位密码", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// 向服务器发送设置登录支付密码请求
					this.getMydata();
				} else
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else
				this.showToast(this.getString(R.string.code_failure_net_exception));
			break;

		default:
			break;
		}
	}

	// 设置登录支付密码
	private void getMydata() {
		// Sends the MD5 digest of the entered digits rather than the digits themselves, together
		// with the current user's id as text.
		new LoginZhifuPwdController().getLoginZhifu(mHandler, ZHIFU_WHAT,
				PaokeApplication.getCurrentUser().getUserId() + "".trim(),
				Md5Utils.getMD5Str(pass.getInputnumber() + "".trim()),
				Constent.Urls.GET_LOGIN_ZHIFU_PWD_URL);
	}

	// Handler
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!(msg.obj instanceof Response)) {
				return;
			}
			Response res = (Response) msg.obj;
			switch (msg.what) {
			case ZHIFU_WHAT:

				// A failed request shows a generic toast and leaves the screen open for another
				// try.
				if (!res.isSuccessful) {
					CopyOfMyActivityLoginZhifuPwd_yes.this.showToast(CopyOfMyActivityLoginZhifuPwd_yes.this
							.getString(R.string.code_failure_unknown_exception));
					return;
				}

				String zhongxin = res.obj.toString();
				// Any payload other than "10000" falls through silently, with no toast and no
				// navigation.
				if (zhongxin.equals("10000")) {
					 PaokeApplication.getCurrentUser().setIsAccount(true);
					 User user = PaokeApplication.getCurrentUser();
					 if (user == null) {
						 user = new User();
					 }
					 user.setIsAccount(true);
					 // The user is written back through setUser so the account flag is kept on the
					 // application-wide user.
					 PaokeApplication.setUser(user);
					 CopyOfMyActivityLoginZhifuPwd_yes.this.showToast("密码设置成功"+PaokeApplication.getCurrentUser().isAccount());
					 CopyOfMyActivityLoginZhifuPwd_yes.this.startMain();
				}
				break;

			default:
				break;
			}
		};
	};

	
	/**
	 *    支付密码设置成功后，关闭自己，跳转到main.activity
	 */
	public void startMain(){
		// Finishing first removes this screen from the back stack, so pressing Back in
		// MainActivity does not return here.
		this.finish();
		Intent mIntent = new Intent(CopyOfMyActivityLoginZhifuPwd_yes.this, MainActivity.class);
		CopyOfMyActivityLoginZhifuPwd_yes.this.startActivity(mIntent);
	}
}
