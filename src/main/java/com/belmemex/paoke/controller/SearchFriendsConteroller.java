/*
 * Posts the phone number and the signed-in uid, reads the code from the last element, and leaves
 * parsing the user to the caller.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;

import org.json.JSONArray;

/**
 * 按手机号搜索用户 (SHARECH_FRIENDS_URL, fields in stubserver.FriendApi). obj is the reply text,
 * unparsed, and errorCode its code (10000 found: the user is its first element, 10008 no such
 * user); isSuccessful only means that a reply came and parsed.
 */
public class SearchFriendsConteroller {
	public void getSeaarchFriends(Handler handler, int what, String phone, String path) {
		TaskController.send(handler, what, new Response(), new BaseController.ProcessResult() {
			@Override
			public void onResult(Response res, String result) throws Exception {
				JSONArray ja = new JSONArray(result);
				res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(BaseController.CODE_KEY);
				res.obj = result;
				res.isSuccessful = true;
			}
		}, path, "phonenum", phone, "uid", TaskController.currentUid());
	}
}
