/*
 * Posts three requests and reports each to a caller's Handler. Two of them send phonenum with the
 * fixed flags yz and zc, and the third sends profile fields. Each callback reads the code from the
 * last element of a JSON array reply with getString, so receivers get obj as a String rather than
 * an Integer.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;
import android.util.Log;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.HttpTools.HttpResultCallbak;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeLoginController{
	private static final String TAG = "ThreeLoginController";

	public void getThreePhoneYZM(final Handler handler, final int what, String phone,
			String path) {
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.isSuccessful = true;
					// getString keeps the code as text. An empty array asks for index -1 and
					// throws JSONException.
					res.obj = jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
				} finally {
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				// On a network failure the Response goes out with no field changed and no
				// errorMsg.
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, new String[] { "phonenum", phone,"flag","yz" });

	}
	public void getThreePhone(final Handler handler, final int what, String phone,
			String pwd,String yzcode,String uid,String path) {
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.isSuccessful = true;
					res.obj = jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
				} finally {
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, new String[] { "phonenum", phone, "yzcode",yzcode,
				"password", pwd, "uid", uid , "flag","zc"});
	}

	public void getThreeLoginZiliao(final Handler handler, final int what, String uid,
			String birthday, String nickname, String age, String sex,
			String path) {
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				// Logs the raw reply before parsing, so a malformed reply can be seen in the log.
				Log.e("getThreeLoginZiliao_________________________________________", result);
				try {
					JSONArray ja = new JSONArray(result);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.isSuccessful = true;
					res.obj = jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
				} finally {
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, new String[] { "uid", uid, "birthday", birthday, "nickname",
				nickname, "age", age, "sex", sex });
	}
}
