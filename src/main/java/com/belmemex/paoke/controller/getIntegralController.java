package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.HttpTools;

/**
 * 积分: the points of the current user and their history. The reply text goes to the screen
 * unparsed in obj; isSuccessful only means that a reply came.
 */
public class getIntegralController {
	public void getIntegral(Handler handler, int what, String path) {
		raw(handler, what, path);
	}

	public void getIntegralDetaile(Handler handler, int what, String path) {
		raw(handler, what, path);
	}

	private void raw(final Handler handler, final int what, String path) {
		User user = PaokeApplication.getUser_2();
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				res.isSuccessful = true;
				res.obj = result;
				handler.obtainMessage(what, res).sendToTarget();
			}

			@Override
			public void onException(Throwable e) {
				res.errorCode = BaseController.STATE_CODE_FAILURE_CLIENT_EXCEPTION;
				res.errorMsg = e.getMessage();
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, "uid", user == null ? "" : String.valueOf(user.getUserId()));
	}
}
