/*
 * Handles forgotten passwords in two server calls: first it asks for an SMS code for a phone
 * number with flag yz, then it submits the phone, new password and that code with flag xg. Each
 * call reads the status code from the last element of the returned JSON array and sends it to the
 * handler under the caller's what code.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class LoginpasswordIsno {
	private static final String TAG = "LoginpasswordIsno";

	/**
	 * 我忘记密码,发送短信验证码访问
	 */
	public void loginpwdIsnoYZM(final Handler handler, final int what,
			String phone, String path) {

		HttpTools.HttpResultCallbak callbak = new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String content) {
				res.isSuccessful = true;
				try {
					JSONArray ja = new JSONArray(content);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					// The code is passed on as a String here, while loginpwdIsnoConttroller passes
					// it as an int, so a handler must cast res.obj to match the call it made.
					res.obj = jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					e.printStackTrace();
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					// Sent from finally, so every reply, parsable or not, produces exactly one
					// message.
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable t) {
				// A network failure sends a failed Response with no message or code.
				res.isSuccessful = false;
				handler.obtainMessage(what, res).sendToTarget();
			}
		};
		HttpTools.post(callbak, path, "phonenum", phone, "flag", "yz");
	}

	/**
	 * 修改密码,需要提交短信验证码
	 */
	public void loginpwdIsnoConttroller(final Handler handler, final int what,
			String phone, String pwd, String yzm, String path) {
		HttpTools.HttpResultCallbak callbak = new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String content) {
				res.isSuccessful = true;
				try {
					JSONArray ja = new JSONArray(content);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					// Read with getInt, so a code the server sends as non-numeric text fails here
					// and is reported as a parse error.
					res.obj = jo.getInt(BaseController.CODE_KEY);
				} catch (JSONException e) {
					e.printStackTrace();
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable t) {
				res.isSuccessful = false;
				handler.obtainMessage(what, res).sendToTarget();
			}
		};
		HttpTools.post(callbak, path, "phonenum", phone, "password", pwd,
				"yzcode", yzm, "flag", "xg");
	}
}
