/*
 * Collects a six-digit payment password from a SecurityPasswordEditText. Once the input is
 * complete and a network is connected, it passes the MD5 hash as the "pwd" extra to
 * MyActivityLoginZhifuPwd. Leaving through either the title back button or the hardware back key
 * closes this page and opens MainActivity.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.customviews.SecurityPasswordEditText;
import com.belmemex.paoke.utils.Md5Utils;

public class SetZhifupwdActivity extends TitleActivity implements View.OnClickListener {
    private Button mBtnQueren;
    private TextView mTxtTitle;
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
        pass = (SecurityPasswordEditText) this.findViewById(R.id.login_zhifu_pwd);
        mTxtTitle = (TextView) this.findViewById(R.id.txt_setzpwd_title);
        mTxtTitle.setText("请输入支付密码");
        mBtnQueren = (Button) this.findViewById(R.id.btn_zhifupwd_tijiao);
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
        Intent mIntent;
        switch (v.getId()) {

        case R.id.btn_zhifupwd_tijiao:
            // The network is checked first, so with no connection the entered digits are not
            // validated at all.
            if (!hasNetConnected()) {
                showToast(getString(R.string.code_failure_net_exception));
            } else {

                // A null input and a trimmed length other than 6 get different toasts. Only
                // exactly six characters, for example "123456", move on.
                if (pass.getInputnumber() != null) {
                    if (pass.getInputnumber().toString().trim().length() == 6) {
                        mIntent = new Intent(SetZhifupwdActivity.this, MyActivityLoginZhifuPwd.class);
                        // Only the MD5 string is put into the Intent. The plain digits stay in the
                        // input view.
                        mIntent.putExtra("pwd", Md5Utils.getMD5Str(pass.getInputnumber().trim().trim()));
                        SetZhifupwdActivity.this.startActivity(mIntent);
                    } else {
                        Toast.makeText(SetZhifupwdActivity.this, "请输入完整的6位密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SetZhifupwdActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                }

            }

            break;
        default:
            break;
        }

    }

    @Override
    protected void onBackClicked(View v) {
        super.onBackClicked(v);
        startMain();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key goes through startMain, and the default key handling below still runs
        // afterwards.
        case KeyEvent.KEYCODE_BACK:// 申明返回键
            startMain();
            break;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Finishes this page before starting MainActivity, so it is not left on the back stack beneath
     * it.
     */
    public void startMain() {
        finish();
        Intent mIntent = new Intent(SetZhifupwdActivity.this, MainActivity.class);
        SetZhifupwdActivity.this.startActivity(mIntent);
    }

}
