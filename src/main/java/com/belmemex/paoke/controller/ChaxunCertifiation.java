/*
 * Sends a certification query with uid, atid and state to path and passes the parsed result to the
 * handler.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.mygson.GsonChaxunCertificaion;
import com.belmemex.paoke.utils.HttpTools;

public class ChaxunCertifiation {
	private static final String TAG = "ChaxunCertifiation";
	public void chaxunCer(final Handler handler,final int what, String uid, String atid, String state, String path){
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res=new Response();
			@Override
			public void onResult(String result) {
				System.out.println("ChaxunCertifiation          "+result);
				// Any reply that reaches here is marked successful, with obj holding whatever
				// GsonChaxunCertificaion produced; the message goes out only after both are set.
				res.obj=GsonChaxunCertificaion.gsonChaxuanCer(result);
				res.isSuccessful=true;
				handler.obtainMessage(what,res).sendToTarget();
			}
			
			@Override
			public void onException(Throwable e) {
				res.isSuccessful=false;
				handler.obtainMessage(what,res).sendToTarget();
			}
		}, path, "uid", uid, "atid", atid, "state", state);
	}
}
