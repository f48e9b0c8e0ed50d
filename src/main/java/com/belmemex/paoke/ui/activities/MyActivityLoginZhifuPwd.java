/*
 * Confirms a six-digit payment password against the one entered on the previous screen, which
 * arrives as an MD5 string in the "pwd" extra. On submit the new entry is hashed and compared with
 * that extra; a match sends the user id and the hash through LoginZhifuPwdController, and mHandler
 * handles the reply. A "10000" result sets the isAccount flag on the current user in
 * PaokeApplication and replaces this screen with MainActivity.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.LoginZhifuPwdController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

/*
 *
 * 确认支付密码，设置成功后 访问MainActivity
 */
public class MyActivityLoginZhifuPwd extends TitleActivity implements View.OnClickListener {

	private static final int ZHIFU_WHAT = 11158886;
	private TextView mTxtTitle;
	private Button mBtnQueren;
	private SecurityPasswordEditText pass;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_login_zhifupwd);
		setTitle("确认支付密码");
		initViews();
		initListener();

	}

	@Override
	protected void initViews() {
		// Expected to hold an MD5 string, since onClick compares it with Md5Utils.getMD5Str of the
		// confirmation entry.
		pwd = getIntent().getStringExtra("pwd");
		mTxtTitle = (TextView) findViewById(R.id.txt_setzpwd_title);
		mTxtTitle.setText("确认支付密码");
		pass = (SecurityPasswordEditText) findViewById(R.id.login_zhifu_pwd);
		mBtnQueren = (Button) findViewById(R.id.btn_zhifupwd_tijiao);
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

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case ZHIFU_WHAT:
					if (res.isSuccessful) {
						if (res.obj.toString().equals("10000")) {
							PaokeApplication.getCurrentUser().setIsAccount(true);
							// When no user is stored, a new User is created so that the flag can
							// still be set and saved back through setUser.
							User user = PaokeApplication.getCurrentUser();
							if (user == null) {
								user = new User();
							}
							user.setIsAccount(true);
							PaokeApplication.setUser(user);
							startMain();
						} else {
							showToast("设置支付密码失败");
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
		case R.id.btn_zhifupwd_tijiao:
			if (hasNetConnected()) {
				// Checks run from the outside in: network, a non-null entry, exactly six
				// characters after trimming, then the hash match, each with its own toast.
				if (pass.getInputnumber() != null) {
					if (pass.getInputnumber().toString().trim().length() == 6) {
						if (pwd.equals(Md5Utils.getMD5Str(pass.getInputnumber().toString().trim()))) {
							getMydata();
						} else {
							showToast("两次输入的密码不匹配");
						}
					} else {
						Toast.makeText(this, "请输入完整的6位密码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				}
			} else {
				showToast(getString(R.string.code_failure_net_exception));
			}
			break;
		}
	}

	private void getMydata() {
		// Sends the current user's id and an MD5 of the entered digits to GET_LOGIN_ZHIFU_PWD_URL;
		// no progress circle is shown or dismissed for this request.
		new LoginZhifuPwdController().getLoginZhifu(mHandler, ZHIFU_WHAT, PaokeApplication.getCurrentUser().getUserId() + "".trim(),
				Md5Utils.getMD5Str(pass.getInputnumber() + "".trim()), Constent.Urls.GET_LOGIN_ZHIFU_PWD_URL);
	}

	public void startMain() {
		// Calling finish() before startActivity takes this screen off the back stack, so Back from
		// MainActivity does not return here.
		finish();
		Intent mIntent = new Intent(MyActivityLoginZhifuPwd.this, MainActivity.class);
		startActivity(mIntent);
	}

}
