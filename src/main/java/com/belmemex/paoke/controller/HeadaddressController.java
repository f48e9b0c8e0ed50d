/*
 * Sends uid and headaddress to path through TaskController.send and reads only the code from the
 * reply's last object; the class keeps no state, so any Handler and what can be passed per call.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;

import org.json.JSONArray;

/**
 * 修改头像: stores the URL of an uploaded image as the user's header image. isSuccessful is true
 * for code 10000; the code is in errorCode and obj either way.
 */
public class HeadaddressController {
	public void complieHeadImg(Handler handler, int what, String uid, String headaddress, String path) {
		TaskController.send(handler, what, new Response(), new BaseController.ProcessResult() {
			@Override
			public void onResult(Response res, String result) throws Exception {
				// Any objects before the last are ignored.
				JSONArray ja = new JSONArray(result);
				res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(BaseController.CODE_KEY);
				res.obj = res.errorCode;
				res.isSuccessful = res.errorCode == BaseController.STATE_CODE_SUCCESSFUL;
			}
		}, path, "uid", uid, "headaddress", headaddress);
	}
}
