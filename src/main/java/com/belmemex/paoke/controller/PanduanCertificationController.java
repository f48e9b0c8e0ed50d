package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 判断认证: the state of each certification of a user. On success obj is a Map of identity,
 * school, job and org to "0" not applied, "1" rejected, "2" pending or "3" passed.
 */
public class PanduanCertificationController {
	private static final String TAG = "PanduanCertificationController";
	private static final String[] KINDS = { "identity", "school", "job", "org" };

	public void panduanCertificaion(final Handler handler, final int what, String uid, String path) {
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					res.errorCode = ja.getJSONObject(ja.length() - 1).getInt("code");
					if (res.errorCode == BaseController.STATE_CODE_SUCCESSFUL) {
						JSONObject jo = ja.getJSONObject(0);
						HashMap<String, String> map = new HashMap<String, String>();
						for (String kind : KINDS)
							map.put(kind, jo.getString(kind));
						res.obj = map;
						res.isSuccessful = true;
					}
				} catch (Exception e) {
					res.isSuccessful = false;
					res.errorCode = BaseController.STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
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
		}, path, "uid", uid);
	}
}
