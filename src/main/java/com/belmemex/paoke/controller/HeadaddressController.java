package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;

/**
 * 修改头像: stores the URL of an uploaded image as the user's header image. isSuccessful is true
 * for code 10000; the code is in errorCode and obj either way.
 */
public class HeadaddressController {
	private static final String TAG = "HeadaddressController";

	public void complieHeadImg(final Handler handler, final int what, String uid, String headaddress, String path) {
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					res.errorCode = ja.getJSONObject(ja.length() - 1).getInt("code");
					res.obj = res.errorCode;
					res.isSuccessful = res.errorCode == BaseController.STATE_CODE_SUCCESSFUL;
				} catch (Exception e) {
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
		}, path, "uid", uid, "headaddress", headaddress);
	}
}
