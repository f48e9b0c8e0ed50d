package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;

/**
 * 协议与规则: fetches a text of the platform (the points rules at HUOQU_JIFEN_GUIZE). The reply text
 * goes to the screen unparsed in obj; isSuccessful only means that a reply came.
 */
public class PaokeXieyiController {
	public void getPaokeXieyi(final Handler handler, final int what, String path) {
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
		}, path);
	}
}
