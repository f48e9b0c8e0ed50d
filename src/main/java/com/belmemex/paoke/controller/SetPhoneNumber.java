/*
 * Sends the phone-number change requests and delivers each result to a caller's Handler as a
 * Response. The four methods share one callback shape. Each parses the reply as a JSON array,
 * stores the integer code of its last element in obj, and posts a single message under the
 * caller's what code from a finally block. They differ only in the fixed flag value and the other
 * fields they post.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.HttpTools.HttpResultCallbak;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;

/**
 * 设置用户个人信息修改
 */
public class SetPhoneNumber {
	private static final String TAG = "SetPhoneNumber";

	/**
	 * The class holds no instance state, so one instance can issue several requests.
	 */
	public SetPhoneNumber() {
		super();
	}

	public void setPhoneOne(final Handler handler, final int what, String phonenum,
			String path) {
		HttpTools.post(new HttpResultCallbak() {
			// Created per request and shared by onResult and onException of the same callback.
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					System.out.println("SetPhoneNumber_setPhoneOne________________"+result);
					// Set before parsing; the catch resets it to false, so it ends true only when
					// the code was read.
					res.isSuccessful = true;
				
					JSONArray JO = new JSONArray(result);
					// An empty array makes the index -1 and throws. A code that cannot be read as
					// an int also throws, and in both cases obj stays unset.
					res.obj = JO.getJSONObject(JO.length()-1).getInt(BaseController.CODE_KEY);
				} catch (Exception e) {
					res.isSuccessful = false;
					res.errorMsg = e.getMessage();
					Log.e(TAG, e);
				} finally {
					// Posting here gives one message per reply, even after a parse failure.
					handler.obtainMessage(what, res).sendToTarget();
				}
			}

			@Override
			public void onException(Throwable e) {
				// On a network failure errorMsg stays unset, and no field is changed before
				// sending.
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, new String[] { "phonenum", phonenum, "flag", "oldpnumyz" });
	}
	/**
	 * Posts yzcode and phonenum with the fixed flag nextstep; the reply is handled exactly as in
	 * setPhoneOne.
	 */
	public void setPhoneTwo(final Handler handler, final int what, String yzcode,
			String phonenum, String path) {
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					System.out.println("SetPhoneNumber_setPhoneOne________________"+result);
					res.isSuccessful = true;
					JSONArray JO = new JSONArray(result);
					res.obj = JO.getJSONObject(JO.length()-1).getInt(BaseController.CODE_KEY);
					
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
		}, path, new String[] {"flag","nextstep", "yzcode", yzcode,
				"phonenum", phonenum });
	}

	public void setPhoneThree(final Handler handler, final int what, String phonenum,
			String uid, String path) {
		// Posts phonenum with the fixed flag newpnumyz.
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					System.out.println("SetPhoneNumber_setPhoneOne________________"+result);
					res.isSuccessful = true;
					JSONArray JO = new JSONArray(result);
					res.obj = JO.getJSONObject(JO.length()-1).getInt(BaseController.CODE_KEY);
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
		}, path, new String[] {"phonenum", phonenum, "flag", "newpnumyz" });
	}
	/**
	 * The only step that posts uid, together with yzcode, phonenum and the flag xg.
	 */
	public void setPhoneFour(final Handler handler, final int what, String yzcode,
			String phonenum, String uid, String path) {
		HttpTools.post(new HttpResultCallbak() {
			Response res = new Response();

			@Override
			public void onResult(String result) {
				try {
					System.out.println("SetPhoneNumber_setPhoneOne________________"+result);
					res.isSuccessful = true;
					JSONArray JO = new JSONArray(result);
					res.obj = JO.getJSONObject(JO.length()-1).getInt(BaseController.CODE_KEY);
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
		}, path, new String[] {"flag","xg", "yzcode", yzcode,
				"phonenum", phonenum, "uid", uid });
	}
    
}
