/*
 * Posts wm_num, password and the current user's uid to the given path and reports the reply code
 * to a caller's Handler. The reply is read as a JSON array whose last element holds the code,
 * which is kept as a String in obj.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.HttpTools.HttpResultCallbak;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class TixianMoneyController {
	public static final String TAG = "TixianMoneyController";

	/**
	 * uid comes from getCurrentUser() when the call is made, not from a parameter; it must not be null,
	 * or this throws before posting.
	 */
	public void getTixianMoney(final Handler handler, final int what,
			String wm_num, String password, String path) {
	    HttpTools.post(new HttpResultCallbak() {
			
			Response res = new Response();

			@Override
			public void onResult(String result) {
				
				try {
					JSONArray ja = new JSONArray(result);
					// An empty array asks for index -1 and throws. The catch turns that into
					// isSuccessful false with the error message.
					JSONObject jo=ja.getJSONObject(ja.length() -1);
					res.obj = jo.getString(BaseController.CODE_KEY);
					res.isSuccessful=true;
				} catch (Exception e) {
					res.isSuccessful=false;
					res.errorMsg=e.getMessage();
					Log.e(TAG, e);
	    
				} finally {
					// Posts exactly one message per reply, whether parsing succeeded or not.
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, new String[] { "wm_num", wm_num, "password", password,
				"uid", PaokeApplication.getCurrentUser().getUserId() + "".trim() });
		
	}

}
