/*
 * Sends a password change through TaskController and, when the reply arrives, reads the status
 * object at the end of the returned JSON array into the Response. When the server reports success
 * and the uid belongs to the signed-in user, it writes the new password into that user and stores
 * it again through PaokeApplication.setUser.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;

import org.json.JSONArray;

/**
 * 修改登录密码 with the old and the new MD5. isSuccessful only means the reply parsed; obj is the
 * code as a String ("10000" changed, "10001" wrong old password). After a change the current user
 * keeps the new password, so the stored user still logs in by itself.
 */
public class XiugaiPwdController {
	public void xiugaiPwd(Handler handler, int what, final String uid, String oldPwd, final String newPwd, String path) {
		TaskController.send(handler, what, new Response(), new BaseController.ProcessResult() {
			@Override
			public void onResult(Response res, String result) throws Exception {
				JSONArray ja = new JSONArray(result);
				// The code comes from the last element of the array, the status record. A reply
				// whose array is empty makes getJSONObject throw out of onResult, so errorCode is
				// never set.
				res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(BaseController.CODE_KEY);
				res.obj = String.valueOf(res.errorCode);
				res.isSuccessful = true;
				User user = PaokeApplication.getCurrentUser();
				// The uid is compared as text against the current user's id, so another user's
				// password change leaves the stored user untouched. A uid written as "007" would
				// not match user 7.
				if (res.errorCode == BaseController.STATE_CODE_SUCCESSFUL && user != null
						&& String.valueOf(user.getUserId()).equals(uid)) {
					user.setPassword(newPwd);
					PaokeApplication.setUser(user);
				}
			}
		}, path, "uid", uid, "password", oldPwd, "newpassword", newPwd);
	}
}
