/*
 * Posts the uid and keeps the whole reply: the code comes from the last array element, and
 * GsonReceivingtask.receiving parses the full text.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.mygson.GsonReceivingtask;

import org.json.JSONArray;

/**
 * The tasks a user grabbed (RECEIVINGTASK_URL): obj the whole reply as a List of
 * ReceivingtaskGsonModle, the tasks first and the status record (its code) last, as
 * MyActivityMenuReceivingtask reads it; errorCode the server's code.
 */
public class ReceivingtaskController {
	public static final String TAG = "ReceivingtaskController";

	public void receivingtaskConroller(Handler handler, int what, String uid, String path) {
		TaskController.send(handler, what, new Response(), new BaseController.ProcessResult() {
			@Override
			public void onResult(Response res, String result) throws Exception {
				JSONArray ja = new JSONArray(result);
				res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(BaseController.CODE_KEY);
				res.obj = GsonReceivingtask.receiving(result);
				// Success means only that the reply parsed, so callers must check errorCode. An
				// empty array throws at index -1 and becomes a client exception.
				res.isSuccessful = true;
			}
		}, path, TaskController.args("uid", uid));
	}
}
