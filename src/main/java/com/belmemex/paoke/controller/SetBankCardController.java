/*
 * Sends bank-card requests for the current user and reports each outcome to a caller's Handler.
 * Each method hands HttpTools a callback, a path and an array of names and values in alternating
 * order. The callback fills its own Response and posts it as one Message under the caller's what
 * code. Three methods parse the reply as a JSON array and keep the integer code of its last
 * element; getSelectBankCard passes the raw text on.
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

public class SetBankCardController {
	private static final String TAG = "SetBankCardController";

	public void setBankCard(final Handler handler, final int what,
			String bank_num, String bank_name, String name,
			String bank_address, String path) {
		// getCurrentUser() must not be null, or this throws before the request is sent; trim() applies
		// only to the empty literal, not to the id.
		HttpTools.post(new HttpResultCallbak() {
			// One Response per request, held by the callback so that onResult and onException fill
			// and send the same object.
			Response res = new Response();

			@Override
			public void onResult(String result) {
				Log.e(TAG, result);
				try {
					JSONArray ja = new JSONArray(result);
					// The code comes from the last element: for a two-element array that is index
					// 1. An empty array asks for index -1, which throws and lands in the catch.
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.obj = jo.getInt(BaseController.CODE_KEY);
					// isSuccessful is set only after getInt succeeds, so a missing code or one
					// that is not an int leaves it false via the catch.
					res.isSuccessful = true;
				} catch (Exception e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					// Runs after both success and failure, so the handler gets exactly one message
					// for each reply.
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				// A network failure sends the Response with no field changed, so the receiver sees
				// whatever defaults Response holds.
				handler.obtainMessage(what, res).sendToTarget();
			}

		}, path, new String[] { "uid",
				PaokeApplication.getCurrentUser().getUserId() + "".trim(), "bank_num", bank_num,
				"bank_name", bank_name, "name", name, "bank_address",
				bank_address });
	}

	/**
	 * The reply is not parsed here: obj carries the raw result string for the receiver to decode.
	 */
	public void getSelectBankCard(final Handler handler, final int what,
			String path) {
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				Log.e(TAG, result);
				res.isSuccessful = true;
				res.obj = result;
				handler.obtainMessage(what, res).sendToTarget();

			}

			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, new String[] { "uid",
				PaokeApplication.getCurrentUser().getUserId() + "".trim() });

	}

	public void getSetBankTijiaoMoney(final Handler handler, final int what,
			String bank_num, String uid_sum, String path) {

		// bank_num is posted under the name binding_num, and no uid is added, unlike setBankCard.
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.obj = jo.getInt(BaseController.CODE_KEY);
					res.isSuccessful = true;
				} catch (Exception e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what, res).sendToTarget();
			}

		}, path, new String[] { "binding_num", bank_num, "uid_sum", uid_sum });
	}

	public void getDelectBank(final Handler handler, final int what,
			String binding_num, String path) {
		// The only request in this class sent with HttpTools.get; its reply is parsed the same way
		// as setBankCard's.
		HttpTools.get(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					JSONArray ja = new JSONArray(result);
					JSONObject jo = ja.getJSONObject(ja.length() - 1);
					res.obj = jo.getInt(BaseController.CODE_KEY);
					res.isSuccessful = true;
				} catch (Exception e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what, res).sendToTarget();
			}

		}, path, new String[] { "binding_num", binding_num });

	}
}
