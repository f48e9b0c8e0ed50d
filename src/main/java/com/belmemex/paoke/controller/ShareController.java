/*
 * Requests share data for the current user and hands the raw reply text to a caller's Handler
 * without parsing it.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.HttpTools.HttpResultCallbak;

public class ShareController {
	public static final String TAG="ShareController";
	public void getShare(final Handler handler,final int what,String path){
		HttpTools.post(new HttpResultCallbak() {
			Response res=new Response();
			@Override
			public void onResult(String result) {
				
				res.obj=result;
				res.isSuccessful=true;
				handler.obtainMessage(what,res).sendToTarget();
			}
			
			@Override
			public void onException(Throwable e) {
				
				// A network failure here explicitly marks the Response unsuccessful; errorMsg
				// stays unset.
				res.isSuccessful=false;
				handler.obtainMessage(what,res).sendToTarget();
			}
		}, path,new String[] { "uid", PaokeApplication.getCurrentUser().getUserId()+"".trim()});
	}
}
