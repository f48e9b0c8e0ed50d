/*
 * Posts profile edits to path, with the UserName argument sent as nickname, and reports the status
 * to the handler.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompilePersonaldataController {

	private static final String TAG="CompilePersonaldataController";
	public void compliePer(final Handler handler, final int what, String Uid, String UserName, String sex, String birthday, String age, String path){
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res=new Response();
			@Override
			public void onResult(String result) {
				try {
					System.out.println("CompilePersonaldataController_________________"+result);
					JSONArray ja=new JSONArray(result);
					JSONObject jo=ja.getJSONObject(ja.length()-1);
					// obj holds the boxed code, and success requires its text to be exactly 10000.
					// A reply ending in {"code":10008} gives obj 10008 and isSuccessful false,
					// while an unparsable reply gives false plus the exception message.
					res.obj=jo.getInt(BaseController.CODE_KEY);
					if(res.obj.toString().equals("10000")){
						res.isSuccessful=true;
					}else{
						res.isSuccessful=false;
					}
				} catch (Exception e) {
					res.isSuccessful=false;
					res.errorMsg=e.getMessage();
					Log.e(TAG, e);
				}finally{
					handler.obtainMessage(what, res).sendToTarget();
				}
			}
			
			@Override
			public void onException(Throwable e) {
				res.isSuccessful=false;
				handler.obtainMessage(what, res).sendToTarget();
			}
		}, path, "uid", Uid, "nickname", UserName, "sex", sex, "birthday", birthday, "age", age);
	}
}
