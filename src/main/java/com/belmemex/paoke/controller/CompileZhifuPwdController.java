/*
 * Four requests around the pay password, each posting the current user's id as uid to the caller's
 * path and sending one Response to the handler under what. The verification-code request sends
 * flag yz, and the code-confirm and set-with-code requests send flag zc. The change request sends
 * the old and new passwords without a flag. Each callback stores the server code as a string in
 * obj.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompileZhifuPwdController {
	public static final String TAG ="CompileZhifuPwdController";
	/**
	 * isSuccessful true here only means the reply parsed, so the caller must compare obj with
	 * "10000" to know the outcome. The user id is read from PaokeApplication when the arguments
	 * are built, before the request starts.
	 */
	public void getCompileZhifuPwdYZM(final Handler handler,final int what,final String phone_num,String path){
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();
			
			@Override
			public void onResult(String result) {
				try {
					res.isSuccessful=true;
					JSONArray ja=new JSONArray(result);
					JSONObject jo=ja.getJSONObject(ja.length()-1);
					// getString converts a numeric code, so 10000 arrives as the string "10000".
					res.obj=jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful=false;
					res.errorMsg=e.getMessage();
					Log.e(TAG, e);
				}finally{
					handler.obtainMessage(what,res).sendToTarget();
				}
			}
			
			@Override
			public void onException(Throwable e) {
				res.isSuccessful=false;
				handler.obtainMessage(what,res).sendToTarget();
			}
		}, path,"uid",PaokeApplication.getCurrentUser().getUserId()+"","phone_num",phone_num,"flag","yz");
	}
	/**
	 * Sends the code the user typed as yzcode with flag zc, together with the phone number, for
	 * the server to check.
	 */
	public void getCompileQuerenYZM(final Handler handler,final int what,final String phone_num,final String yzcode,String path){
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();
			
			@Override
			public void onResult(String result) {
				try {
					res.isSuccessful=true;
					JSONArray ja=new JSONArray(result);
					JSONObject jo=ja.getJSONObject(ja.length()-1);
					res.obj=jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful=false;
					res.errorMsg=e.getMessage();
					Log.e(TAG, e);
				}finally{
					handler.obtainMessage(what,res).sendToTarget();
				}
			}
			
			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what,res).sendToTarget();
			}
		}, path,"uid",PaokeApplication.getCurrentUser().getUserId()+"".trim(),"phone_num",phone_num,"flag","zc","yzcode",yzcode);
	}
	
	/**
	 * Sets the pay password: this six-argument overload sends phone_num, account_password and
	 * yzcode with flag zc in one request.
	 */
	public void getCompileZhifuPwd(final Handler handler,final int what ,final String phone_num,final String account_password,final String yzcode,String path){
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();
			@Override
			public void onResult(String result) {
				try {
					res.isSuccessful=true;
					JSONArray ja=new JSONArray(result);
					JSONObject jo=ja.getJSONObject(ja.length()-1);
					res.obj=jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful=false;
					res.errorMsg=e.getMessage();
					Log.e(TAG, e);
				}finally{
					handler.obtainMessage(what,res).sendToTarget();
				}
			}
			
			@Override
			public void onException(Throwable e) {
				res.isSuccessful=false;
				handler.obtainMessage(what,res).sendToTarget();
			}
			
		}, path,"uid",PaokeApplication.getCurrentUser().getUserId()+"".trim(),"phone_num",phone_num,"account_password",account_password,"flag","zc","yzcode",yzcode);
	}
	
	/**
	 * Changes the pay password from account_password to newaccountpwd. This overload differs from
	 * the one above only by argument count and sends no phone number, code or flag.
	 */
	public void getCompileZhifuPwd(final Handler handler ,final int what, final String account_password,final String newaccountpwd,String path){
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res = new Response();
			@Override
			public void onResult(String result) {
				try {
					res.isSuccessful=true;
					JSONArray ja=new JSONArray(result);
					JSONObject jo=ja.getJSONObject(ja.length()-1);
					res.obj=jo.getString(BaseController.CODE_KEY);
				} catch (JSONException e) {
					res.isSuccessful=false;
					res.errorMsg=e.getMessage();
					Log.e(TAG, e);
				}finally{
					handler.obtainMessage(what,res).sendToTarget();
				}
			}
			
			@Override
			public void onException(Throwable e) {
				handler.obtainMessage(what,res).sendToTarget();
			}
			
		}, path,"uid",PaokeApplication.getCurrentUser().getUserId()+"".trim(),"account_password",account_password,"newaccountpwd",newaccountpwd);
	}
}
