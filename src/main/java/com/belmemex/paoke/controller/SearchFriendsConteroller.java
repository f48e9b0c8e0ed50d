package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;

/**
 * 按手机号搜索用户 (SHARECH_FRIENDS_URL, fields in stubserver.FriendApi). obj is the reply text,
 * unparsed, and errorCode its code (10000 found: the user is its first element, 10008 no such
 * user); isSuccessful only means that a reply came and parsed.
 */
public class SearchFriendsConteroller {
	private static final String TAG = "SearchFriendsConteroller";

	public void getSeaarchFriends(final Handler handler, final int what, String phone, String path) {
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					res.errorCode = ja.getJSONObject(ja.length() - 1).getInt("code");
					res.obj = result;
					res.isSuccessful = true;
				} catch (Exception e) {
					Log.e(TAG, e);
					res.errorCode = BaseController.STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg = e.getMessage();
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
		}, path, "phonenum", phone, "uid", TaskController.currentUid());
	}
}
