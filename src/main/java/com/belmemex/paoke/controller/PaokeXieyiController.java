/*
 * Posts to the given path with no form fields and hands the reply text back through
 * TaskController's RAW handler.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;

/**
 * 协议与规则: fetches a text of the platform (the points rules at HUOQU_JIFEN_GUIZE). The reply text
 * goes to the screen unparsed in obj; isSuccessful only means that a reply came.
 */
public class PaokeXieyiController {
	public void getPaokeXieyi(Handler handler, int what, String path) {
		TaskController.send(handler, what, new Response(), TaskController.RAW, path);
	}
}
