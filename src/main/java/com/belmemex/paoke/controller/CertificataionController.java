/*
 * Posts the fields from a Certification's toArray to the given path and reports to the handler
 * under what.
 */
package com.belmemex.paoke.controller;

import android.os.Handler;

import com.belmemex.paoke.entities.Certification;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.json.JSONArray;

public class CertificataionController  {
	private static final String TAG="CertificataionController";
	public void workController(final Handler handler, final int what, Certification cer, String path){
		HttpTools.post(new HttpTools.HttpResultCallbak() {
			Response res=new Response();
			@Override
			public void onResult(String result) {
				Log.e(TAG, result);
				try {
					System.out.println("CertificataionController_________________"+result);
					// isSuccessful only means the reply parsed, and res.obj holds the integer code
					// from the array's last object. A reply ending in {"code":10008} is still
					// marked successful, with obj 10008.
					res.isSuccessful=true;
					JSONArray JO=new JSONArray(result);
					res.obj=JO.getJSONObject(JO.length()-1).getInt(BaseController.CODE_KEY);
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
		}, path, cer.toArray());
	}
}
