/*
 * Shows the settings menu, where each row or button starts another screen. The password, phone
 * number, bank card and payment password rows first check PaokeApplication.isLogind(). If that
 * check fails, they show a toast and call returnToLogin instead of opening the screen. The
 * about-us row and the change-user button open their screens without checking login.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;

/**
 * 设置界面
 * 
 * 
 */
public class MyActivityMenuSet extends TitleActivity implements OnClickListener {
	private LinearLayout LinSetPassWord, LinSetPhoneNum, LinSetBankCard,
			LinSetAboutUs;
	private Button mBtnSetChangeuser;
	private LinearLayout mLinSetZhifuPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_menu_set);
		setTitle(getString(R.string.set));
		initViews();
		// initListener must follow initViews, because it registers listeners on the views that
		// initViews looks up; calling it first would call methods on null fields.
		initListener();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击设置密码
		case R.id.lin_set_alter_password:
			// Every login-gated case follows this same pattern. When a new gated row is added,
			// both branches need to be copied, and its view must be registered in initListener.
			if (PaokeApplication.isLogind()) {
				Intent mIntentSetPassword = new Intent(this,
						MyActivitySetPassWord.class);
				startActivity(mIntentSetPassword);
			} else {
				showToast("当前尚未登录");
				PaokeApplication.returnToLogin(MyActivityMenuSet.this, null, false,true);
			}
			break;
		// 点击了修改手机号
		case R.id.lin_set_alter_phonenum:
			if (PaokeApplication.isLogind()) {
				Intent mIntentSetPhone = new Intent(this,
						MyActivitySetPhoneOne.class);
				startActivity(mIntentSetPhone);
			} else {
				showToast("当前尚未登陆");
				PaokeApplication.returnToLogin(MyActivityMenuSet.this, null, false,true);
			}
			break;
		// 点击了修改银行卡号
		case R.id.lin_set_bankcard:
			if (PaokeApplication.isLogind()) {
				Intent mIntentSetBankCard = new Intent(this,
						MyActivitySetBankCard.class);
				startActivity(mIntentSetBankCard);
			} else {
				showToast("当前尚未登陆");
				PaokeApplication.returnToLogin(MyActivityMenuSet.this, null, false,true);
			}
			break;
		// 点击了修改支付密码
		case R.id.lin_set_zhifupwd:
			if (PaokeApplication.isLogind()) {
				Intent mIntentSetZhituPwd = new Intent(this,
						MyActivitySetZpwdOne.class);
				startActivity(mIntentSetZhituPwd);
			} else {
				showToast("当前尚未登陆");
				PaokeApplication.returnToLogin(MyActivityMenuSet.this, null, false,true);
			}
			break;
		// 点击了关于我们
		case R.id.lin_set_aboutus:
			Intent mIntentSetAboutUs = new Intent(this, MyActivitySetAboutUs.class);
			startActivity(mIntentSetAboutUs);
			break;
		// 点击了切换用户
		case R.id.btn_menu_set_changeuser:
			// The login screen is started without finishing this one, so this screen stays beneath
			// it.
			Intent mIntentSetChanguser = new Intent(this, MyActivityLogin.class);
			startActivity(mIntentSetChanguser);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		// The view lookups use the ids that onClick switches on, so the ids here and in the switch
		// must stay the same.
		LinSetPassWord = (LinearLayout) findViewById(R.id.lin_set_alter_password);
		LinSetPhoneNum = (LinearLayout) findViewById(R.id.lin_set_alter_phonenum);
		LinSetBankCard = (LinearLayout) findViewById(R.id.lin_set_bankcard);
		LinSetAboutUs = (LinearLayout) findViewById(R.id.lin_set_aboutus);
		mBtnSetChangeuser = (Button) findViewById(R.id.btn_menu_set_changeuser);
		// 支付密码
		mLinSetZhifuPwd = (LinearLayout) findViewById(R.id.lin_set_zhifupwd);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		LinSetPassWord.setOnClickListener(this);
		LinSetPhoneNum.setOnClickListener(this);
		LinSetBankCard.setOnClickListener(this);
		LinSetAboutUs.setOnClickListener(this);
		mBtnSetChangeuser.setOnClickListener(this);
		mLinSetZhifuPwd.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}
}
