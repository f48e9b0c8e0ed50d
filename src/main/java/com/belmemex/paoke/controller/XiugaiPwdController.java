package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;

/**
 * 修改登录密码 with the old and the new MD5. isSuccessful only means the reply parsed; obj is the
 * code as a String ("10000" changed, "10001" wrong old password). After a change the current user
 * keeps the new password, so the stored user still logs in by itself.
 */
public class XiugaiPwdController {
	private static final String TAG = "XiugaiPwdController";

	public void xiugaiPwd(final Handler handler, final int what, final String uid, String oldPwd, final String newPwd, String path) {
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					res.errorCode = ja.getJSONObject(ja.length() - 1).getInt("code");
					res.obj = String.valueOf(res.errorCode);
					res.isSuccessful = true;
					User user = PaokeApplication.getUser_2();
					if (res.errorCode == BaseController.STATE_CODE_SUCCESSFUL && user != null
							&& String.valueOf(user.getUserId()).equals(uid)) {
						user.setPassword(newPwd);
						PaokeApplication.setUser(user);
					}
				} catch (Exception e) {
					res.isSuccessful = false;
					res.errorCode = BaseController.STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				res.errorCode = BaseController.STATE_CODE_FAILURE_CLIENT_EXCEPTION;
				res.errorMsg = e.getMessage();
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, "uid", uid, "password", oldPwd, "newpassword", newPwd);
	}
}
