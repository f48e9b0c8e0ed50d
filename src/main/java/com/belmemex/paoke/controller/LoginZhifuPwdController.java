/*
 * Checks a wallet payment password by posting uid and password to the given path, then hands the
 * server's status code, as a string, to the handler. A reply that cannot be parsed is reported as
 * a failed Response with the parse message.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证Pu钱包支付密码
 */
public class LoginZhifuPwdController {
	public void getLoginZhifu(final Handler handler, final int what,
			String uid, String account_password, String path) {
		HttpTools.HttpResultCallbak callbak = new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String content) {
				try {
					JSONArray ja = new JSONArray(content);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.isSuccessful = true;
					res.obj = jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
				} finally {
					// Sending from finally means exactly one message goes out per reply, whether
					// or not parsing failed.
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable t) {
				handler.obtainMessage(what, res).sendToTarget();
			}
		};
		HttpTools.post(callbak, path, "uid", uid, "account_password",
				account_password);
	}

}
