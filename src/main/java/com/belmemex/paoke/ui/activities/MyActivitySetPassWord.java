/*
 * Lets the signed-in user change their password. A click on the confirm button checks the network,
 * then compares the MD5 of the typed old password with the password stored on the current user. It
 * then validates all three fields and checks that the two new entries match, and only after that
 * does it show a progress circle and send the hashes through XiugaiPwdController. The reply comes
 * back to mHandler tagged XIUGAI_WHAT, which hides the circle and shows a toast for the result
 * code. initViews must run before initListener, because the listener is attached to the button
 * found there.
 */
package com.belmemex.paoke.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.XiugaiPwdController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.Md5Utils;
import com.belmemex.paoke.utils.TextUtils;

/**
 * 设置界面的的更改密码
 *
 */
public class MyActivitySetPassWord extends TitleActivity implements
		android.view.View.OnClickListener {
	private Button mButtonXiugai;
	private EditText mEditYuanPwd,mEditOnePwd,mEditTwoPwd;
	/**
	 * Message tag passed to the controller and matched again in mHandler, so only a reply to this
	 * request is handled.
	 */
	private static final int XIUGAI_WHAT=13238306;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_set_password);
		setTitle(getString(R.string.setpassword));
		initViews();
		initListener();
	}

	@Override
	protected void initViews() {
		mEditOnePwd=(EditText) findViewById(R.id.edit_setpwd_onepwd);
		mEditTwoPwd=(EditText) findViewById(R.id.edit_setpwd_twopwd);
		mEditYuanPwd=(EditText) findViewById(R.id.edit_setpwd_yuanpwd);
		mButtonXiugai=(Button) findViewById(R.id.btn_setpwd);
	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		mButtonXiugai.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setpwd://设置密码界面点击的确定
			// The checks run in a fixed order: network, old-password hash, field format, then
			// whether the two new entries match. The first check that fails shows its toast, and
			// no request is sent.
			if (hasNetConnected()) {
				//修改
				if(PaokeApplication.getCurrentUser().getPassword().equals(Md5Utils.getMD5Str(mEditYuanPwd.getText().toString()))){
					if (TextUtils.isPwd(mEditYuanPwd.getText().toString().trim()) 
						&& TextUtils.isPwd(mEditOnePwd.getText().toString().trim()) 
						&& TextUtils.isPwd(mEditTwoPwd.getText().toString().trim())) {
						if (mEditOnePwd.getText().toString().trim().equals(mEditTwoPwd.getText().toString().trim())) {
							// The circle is dismissed only in the XIUGAI_WHAT branch of mHandler.
							showProgressCircle();
							myData();
						} else {
							showToast("密码有误,两次输入的密码不一致");
						}
					}else {
						showToast("密码有误,请输入6-16位密码");
					}
				}else{
					showToast("原密码输入有误");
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
	 * Built while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread and may touch views. Messages whose obj is not a Response are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case XIUGAI_WHAT://设置密码
					dismissProgressCircle();
					if (res.isSuccessful) {
						// A result other than "10000" or "10001" shows no toast.
						if (res.obj.toString().equals("10000")) {//修改密码 成功
							Toast.makeText(MyActivitySetPassWord.this, "修改密码成功", Toast.LENGTH_SHORT).show();
						} else if (res.obj.toString().equals("10001")) {//修改密码失败
							showToast("修改密码失败,原密码输入有误");
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 进入修改密码接口
	 *String userId 用户唯一标识
	 *String oldPwd  老密码
	 *String newPwd  新密码
	 */
	public void myData(){
		// Sends the user id, the MD5 of the old password and the MD5 of the trimmed new password
		// to XIUGAIPASWORD_URL. The result is posted to mHandler with XIUGAI_WHAT.
		new XiugaiPwdController().xiugaiPwd(mHandler, XIUGAI_WHAT, PaokeApplication.getCurrentUser().getUserId()+"".trim(), Md5Utils.getMD5Str(mEditYuanPwd.getText().toString()),
				Md5Utils.getMD5Str(mEditOnePwd.getText().toString().trim()), Constent.Urls.XIUGAIPASWORD_URL);
	}
}
