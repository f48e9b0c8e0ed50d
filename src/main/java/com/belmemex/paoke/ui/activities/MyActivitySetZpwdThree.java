/*
 * Third step of setting the six-digit payment password: the user re-enters the digits, and their
 * MD5 must equal the hash passed in from MyActivitySetZpwdTwo. The "zhifu" extra picks the
 * request. With 1 it sends a change request with the old and new hashes, and with 2 it sends a
 * reset with the phone, SMS code and new hash. Replies arrive on mHandler, and the message code
 * tells which request each belongs to. The reply's result string then picks a toast, a dialog or
 * navigation, and back() returns result 3333 so the step-two screen closes as well.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.CompileZhifuPwdController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

public class MyActivitySetZpwdThree extends TitleActivity {

	private SecurityPasswordEditText mSecSetZpwd;
	private Button mBtnSetZpwdNext;
	/**
	 * Holds 1 for a change by old password and 2 for a reset by phone; it is -1 when the extra is
	 * absent. Any value other than 1 reads phone and code in onCreate.
	 */
	private int zhifu;
	private String oldpwd,newpwd,phone,code;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_set_zhif_pwd_three);
		Intent mIntent = getIntent();
		zhifu = mIntent.getIntExtra("zhifu", -1);//UI跳转过来的
		if(zhifu==1){
			oldpwd=mIntent.getStringExtra("oldpwd");
			newpwd=mIntent.getStringExtra("newpwd");
		}else{
			newpwd=mIntent.getStringExtra("newpwd");
			phone=mIntent.getStringExtra("phone");
			code=mIntent.getStringExtra("code");
		}
		initViews();
		mBtnSetZpwdNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: null input, then trimmed length not 6, then hash mismatch,
				// so only a six-character entry gets hashed and compared.
				if (mSecSetZpwd.getInputnumber() == null) {
					showToast("密码不能为空");
				} else if (mSecSetZpwd.getInputnumber().toString().trim()
						.length() != 6) {
					showToast("请输入6位支付密码");
				} else if(!newpwd.equals(Md5Utils.getMD5Str(mSecSetZpwd.getInputnumber().toString()
						.trim()))){
					showToast("两次输入的新密码不匹配");
				}else{
					// The spinner is dismissed in mHandler as soon as any Response arrives,
					// whatever the result.
					showProgressCircle();
					if(zhifu==1){
						getCompileZhifuPwd();
					}else if(zhifu==2){
						getWangjiMima();

					}
				}
			}
		});
	}
	
	public void getCompileZhifuPwd() {
		new CompileZhifuPwdController().getCompileZhifuPwd(mHandler,
				COMPILE_PWD_WHAT, oldpwd, newpwd, Constent.Urls.COMPILE_ZHIFU_PWD_URL);
	}
	public void back(){
		Intent mIntent=new Intent();
		 setResult(3333, mIntent);
		 finish();
	}
	public void  startMain(){
		finish();
		Intent mIntent=new Intent(this,MainActivity.class);
		startActivity(mIntent);
	}

	@Override
	protected void initViews() {
		mSecSetZpwd = (SecurityPasswordEditText) findViewById(R.id.sec_set_zpwd_threePwd);
		mBtnSetZpwdNext = (Button) findViewById(R.id.btn_set_zpwd_threeNext);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initSetting() {

	}
	/**
	 * These two codes only tag which request a reply answers, and they must differ from each
	 * other.
	 */
	private static final int SET_ZHIFU_PWD_WHAT = 0xBB2098;
	private static final int COMPILE_PWD_WHAT = 0xEE2790;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// A message without a Response object is ignored entirely, so the spinner stays
			// visible.
			if (msg.obj instanceof Response) {
				dismissProgressCircle();
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					switch (msg.what) {
					case SET_ZHIFU_PWD_WHAT:
						// Result strings other than the listed ones fall through with no toast.
						if (res.obj.toString().equals("10000")) {
							showToast("修改成功");
							finish();
							Intent mIntent=new Intent(MyActivitySetZpwdThree.this,MainActivity.class);
							startActivity(mIntent);
						} else if(res.obj.toString().equals("10001")){
							showToast("传入参数为空");
						}else if(res.obj.toString().equals("10004")){
							showToast("验证码超时");
						}else if(res.obj.toString().equals("10005")){
							showToast("验证码错误");
						}else if(res.obj.toString().equals("10015")){
							showToast("手机号与当前账号绑定的号码不匹配");
						}else if(res.obj.toString().equals("10016")){
							showToast("每天只能修改3次密码");

						}
						break;
					case COMPILE_PWD_WHAT:
						if (res.obj.toString().equals("10000")) {
							// The field is cleared before the dialog, so choosing cancel leaves
							// the user here with an empty entry.
							mSecSetZpwd.setInputnumber("");
							AlertDialog.Builder builder = new Builder(
									MyActivitySetZpwdThree.this);
							builder.setMessage("支付密码修改成功,是否跳转到主页？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											startMain();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						} else if(res.obj.toString().equals("20003")){
							showToast("原密码输入有误");
							// Uses back(), so MyActivitySetZpwdTwo also finishes through its
							// onActivityResult.
							back();
						}else if(res.obj.toString().equals("10016")){
							showToast("每天只能修改3次密码");
						}
						else {
							showToast("修改失败");
						}
						break;
					}
				} else {
					showToast(getString(R.string.code_failure_unknown_exception));
				}
			}
		}
	};
	/**
	 * The reset path calls the overload that takes phone and code and posts to a different URL.
	 */
	private void getWangjiMima() {
		new CompileZhifuPwdController().getCompileZhifuPwd(mHandler,SET_ZHIFU_PWD_WHAT,phone
				, newpwd,code,Constent.Urls.GET_COMPILE_ZHIFU_PWD);
		}
}
