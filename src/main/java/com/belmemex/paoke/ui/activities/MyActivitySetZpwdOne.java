/*
 * First step of changing the payment password. onCreate reads the current user's flags to decide
 * whether to show the entry screen or a dialog. If getThreeIS is true and getThreeIsPhone is
 * false, it offers phone setup. Otherwise, when isAccount is false it offers to set a payment
 * password, and when isAccount is true it binds the views. Next hashes the six-digit entry with
 * Md5Utils and passes it to MyActivitySetZpwdTwo; the forgot link opens MyActivityWangjiZhifuPwd.
 */
package com.belmemex.paoke.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

/**
 * @Description 设置支付的密码第一步
 */
public class MyActivitySetZpwdOne extends TitleActivity implements View.OnClickListener {

	// 输入密码的控件
	private SecurityPasswordEditText mSecSetZpwd;
	// 下一步的Button
	private Button mBtnSetZpwdNext;
	/** 忘记支付密码 */
	private TextView mTxtSetZpwdWangji;
	
	

	/** 
	* @Description 重写onCreate和一些监听方法
	*/
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_set_zhif_pwd);
		setTitle("支付密码");
		// Views are bound only on the isAccount branches. Every dialog path either finishes this
		// activity or replaces it, so onClick never runs with unbound fields.
		if (PaokeApplication.getCurrentUser().getThreeIS()==true) {
			if( PaokeApplication.getCurrentUser().getThreeIsPhone()==false){
			// Both buttons dismiss the dialog. Cancel also finishes the activity, because the
			// layout is shown but has no listeners attached.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("手机号码尚未设置");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 开启下一个界面
					startSetPhone();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});

			builder.show();
		} else{
			if (PaokeApplication.getCurrentUser().isAccount()==true) {
				// initViews attaches the click listeners itself, since initListener is empty and
				// is never called from onCreate.
				initViews();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("支付密码未设置,是否现在去设置?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 开启下一个界面
								startZhifupwd();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

				builder.show();
						
			}
		}
		} else {
			
				// Same decision as the isAccount check above, reached when getThreeIS is false, so
				// the phone prompt is skipped.
				if (PaokeApplication.getCurrentUser().isAccount()==true) {

					initViews();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("支付密码未设置,是否现在去设置?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 开启下一个界面
							startZhifupwd();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
	
					builder.show();
				}
			}

	}

	/**
	* @Description 初始化控件
	*/
	@Override
	protected void initViews() {
		mSecSetZpwd = (SecurityPasswordEditText) findViewById(R.id.sec_set_zpwd_onePwd);
		mBtnSetZpwdNext = (Button) findViewById(R.id.btn_set_zpwd_oneNext);
		mTxtSetZpwdWangji = (TextView) findViewById(R.id.txt_set_zpwd_wangji);		
		mBtnSetZpwdNext.setOnClickListener(this);
		mTxtSetZpwdWangji.setOnClickListener(this);
	}

	
	/**
	* @Description 开启支付密码修改的界面
	*/
	public void startZhifupwd() {
		// finish is called before the next screen starts, so Back from that screen does not return
		// here.
		finish();
		Intent mIntent = new Intent(MyActivitySetZpwdOne.this,
				CopyOfSetZhifupwdActivity.class);
		MyActivitySetZpwdOne.this.startActivity(mIntent);
	}
	

	
	/**
	* @Description 开启设置手机号码的界面
	*/
	public void startSetPhone() {
		finish();
		Intent mIntent = new Intent(MyActivitySetZpwdOne.this,
				CopyOfMyActivityThreeLoginPhone_yes.class);
		MyActivitySetZpwdOne.this.startActivity(mIntent);
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 当点击下一步的时候
		case R.id.btn_set_zpwd_oneNext:
			// 如果输入密码为空
			if (mSecSetZpwd.getInputnumber() == null) {
				showToast("密码不能为空");
			}

			// 如果输入密码的长度不为6
			else if (mSecSetZpwd.getInputnumber().toString().trim().length() != 6) {
				// Length is measured after toString and trim, so "12345" gives 5 and shows this
				// toast; only exactly 6 characters pass.
				showToast("请输入6位支付密码");
			} else {
				// 清空输入前先取出密码
				String oldPwd = Md5Utils.getMD5Str(mSecSetZpwd.getInputnumber().toString()
						.trim());
				// The field is emptied after hashing, so the typed digits are gone if the user
				// comes back to this screen.
				mSecSetZpwd.setInputnumber("");
				// 进行下一步
				Intent mIntent = new Intent(MyActivitySetZpwdOne.this,MyActivitySetZpwdTwo.class);
				// 传值
				mIntent.putExtra("oldpwd", oldPwd);
				mIntent.putExtra("zhifu", 1);
				startActivity(mIntent);
			}
			break;
	
		case R.id.txt_set_zpwd_wangji:
			// Opens the forgot-password screen without finishing this one, so Back returns here.
			Intent mIntent = new Intent(MyActivitySetZpwdOne.this,MyActivityWangjiZhifuPwd.class);
			startActivity(mIntent);

			break;

		}
	}
	

}
