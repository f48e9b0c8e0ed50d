/*
 * Posts the uid through TaskController.send; on code 10000 the Reply reads the four kinds from the
 * first reply element into a map.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 判断认证: the state of each certification of a user. On success obj is a Map of identity,
 * school, job and org to "0" not applied, "1" rejected, "2" pending or "3" passed.
 */
public class PanduanCertificationController {
	private static final String[] KINDS = { "identity", "school", "job", "org" };

	public void panduanCertificaion(Handler handler, int what, String uid, String path) {
		TaskController.send(handler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) throws Exception {
				JSONObject jo = ja.getJSONObject(0);
				HashMap<String, String> map = new HashMap<String, String>();
				for (String kind : KINDS)
					map.put(kind, jo.getString(kind));
				return map;
			}
		}, path, "uid", uid);
	}
}
