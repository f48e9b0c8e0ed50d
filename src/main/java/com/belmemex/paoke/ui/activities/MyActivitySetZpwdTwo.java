/*
 * Second step of setting the six-digit payment password. It checks the entry and hashes it with
 * MD5. It then forwards the hash to MyActivitySetZpwdThree along with the extras for the mode
 * named by "zhifu": the old-password hash for 1, or the phone and SMS code for 2. It waits for
 * that screen's result and finishes itself when step three returns 3333.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

public class MyActivitySetZpwdTwo extends TitleActivity {

		private SecurityPasswordEditText mSecSetZpwd;
		private Button mBtnSetZpwdNext;
		private int zhifu;
		private String oldpwd,phone,code;

		@Override
		protected void onCreate(Bundle savedInstance) {
			super.onCreate(savedInstance);
			setContentView(R.layout.activity_set_zhif_pwd_two);
			setTitle("支付密码");
			Intent mIntent = getIntent();
			// 1 carries the old password forward and 2 carries the phone and code; with any other
			// value no extras are put, so step three gets -1.
			zhifu = mIntent.getIntExtra("zhifu", -1);//UI跳转过来的
			if(zhifu==1){
			     oldpwd=mIntent.getStringExtra("oldpwd");
			}else if(zhifu==2){
				phone=mIntent.getStringExtra("phone");
				code=mIntent.getStringExtra("code");
			}
			initViews();
			mBtnSetZpwdNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null is rejected first, then any trimmed length other than 6.
					if (mSecSetZpwd.getInputnumber() == null) {
						showToast("密码不能为空");
					} else if (mSecSetZpwd.getInputnumber().toString().trim()
							.length() != 6) {
						showToast("请输入6位支付密码");
					} else {
						Intent mIntent = new Intent(MyActivitySetZpwdTwo.this,MyActivitySetZpwdThree.class);
						if(zhifu==1){
							mIntent.putExtra("oldpwd", oldpwd);
							// Only the MD5 of the digits leaves this screen; step three compares
							// its own re-entry against this hash.
							mIntent.putExtra("newpwd", Md5Utils.getMD5Str(mSecSetZpwd.getInputnumber().toString().trim()));
							mIntent.putExtra("zhifu", zhifu);
						}else if(zhifu==2){
							mIntent.putExtra("phone", phone);
							mIntent.putExtra("code", code);
							mIntent.putExtra("newpwd", Md5Utils.getMD5Str(mSecSetZpwd.getInputnumber().toString().trim()));
							mIntent.putExtra("zhifu", zhifu);
						}
						// Request code 2222 is the one onActivityResult checks for.
						startActivityForResult(mIntent, 2222);
					}
				}
			});
		}
	    @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Both codes must match. A plain back press from step three gives no 3333, so this
			// screen stays open for another try.
			if(requestCode== 2222&&resultCode==3333){
				finish();
			}
		}

		@Override
		protected void initViews() {
			mSecSetZpwd = (SecurityPasswordEditText) findViewById(R.id.sec_set_zpwd_two);
			mBtnSetZpwdNext = (Button) findViewById(R.id.btn_set_zpwd_twoNext);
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

	}
