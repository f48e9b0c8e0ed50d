/*
 * Both calls post only the current user's uid to the path the caller passes and hand the reply
 * over unparsed through TaskController.RAW, so they differ only in that path.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;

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

	private void raw(Handler handler, int what, String path) {
		User user = PaokeApplication.getCurrentUser();
		// With nobody signed in, the uid field is still sent, with an empty value.
		TaskController.send(handler, what, new Response(), TaskController.RAW, path, "uid", user == null ? "" : String.valueOf(user.getUserId()));
	}
}
