/*
 * Reads a 6-digit payment password from a SecurityPasswordEditText. After checking the network and
 * the length, it hashes the digits with MD5 and passes the hash to MyActivityLoginZhifuPwd as the
 * "pwd" extra. This activity stays on the back stack and is not finished.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

/**
 * ========================设置支付密码界面==========================
 * */
public class CopyOfSetZhifupwdActivity extends TitleActivity implements View.OnClickListener {
    
    private TextView mTxtTitle;
    private Button mBtnQueren;
    private SecurityPasswordEditText pass;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.view_activity_login_zhifupwd);
        setTitle("设置支付密码");

        initViews();
        initListener();
    }

    @Override
    protected void initViews() {
    	pass = (SecurityPasswordEditText) findViewById(R.id.login_zhifu_pwd);
        mTxtTitle = (TextView) findViewById(R.id.txt_setzpwd_title);
        mTxtTitle.setText("请输入支付密码");
        mBtnQueren = (Button) findViewById(R.id.btn_zhifupwd_tijiao);
        mBtnQueren.setText("下一步");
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
        case R.id.btn_zhifupwd_tijiao:
            if (hasNetConnected()) {
            	// A null input shows the "enter password" toast. Otherwise the trimmed text must
            	// be exactly 6 characters; for example, 5 digits shows the "enter all 6 digits"
            	// toast.
            	if(pass.getInputnumber()!=null){
            		if(pass.getInputnumber().toString().trim().length()==6){
            			Intent mIntent = new Intent(this, MyActivityLoginZhifuPwd.class);
            			// Only the MD5 hash leaves this screen, so the next screen can compare
            			// hashes without ever seeing the plain digits.
            			mIntent.putExtra("pwd", Md5Utils.getMD5Str(pass.getInputnumber().trim().trim()));
            			startActivity(mIntent);
            		}else{
            			Toast.makeText(this, "请输入完整的6位密码", Toast.LENGTH_SHORT).show();
            		}
            	}else{
            		Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            	}
            } else {
                showToast(getString(R.string.code_failure_net_exception));
            }
            break;
        }
    }
}
