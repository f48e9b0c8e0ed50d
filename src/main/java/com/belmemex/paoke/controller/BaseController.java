/*
 * Base for request controllers that report each outcome to an Android Handler as a message whose
 * what is chosen by the caller and whose obj is a Response. Text requests go through process,
 * which wraps HttpTools.post and turns parser exceptions into a client-exception code. Image
 * uploads run on the application thread pool: they build a multipart body, post it and parse the
 * JSON array reply. Bitmap uploads first write each image to a cache file and then hand the files
 * to the file upload, which clears the storage cache when it is done.
 */
package com.belmemex.paoke.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.NetUtils;
import com.belmemex.paoke.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseController {
	/**
	 * Key of the status code inside the last object of the JSON arrays the server returns; other
	 * controllers in the package read it too.
	 */
	protected static final String CODE_KEY="code";
	public static final int STATE_CODE_SUCCESSFUL=10000;//操作成功
	public static final int STATE_CODE_ALREADY_ADD_PRAISE=10002;//已点过赞
	public static final int STATE_DO_NOT_SETTING_PAY_PASSWORD=10005;//未设置支付密码
	public static final int STATE_CODE_FAILURE_PERMISSION_DENIED=10007;//权限不足
	public static final int STATE_CODE_FAILURE_NOT_DATA=10008;//无数据返回
	public static final int STATE_CODE_FAILURE_ARGUMENTS_EXCEPTION=10009;//参数错误
	//--------------------错误代码-----------------------
	public static final int STATE_CODE_FAILURE_NOT_NETWORK_CONNECTED=-1;//没有网络
	public static final int STATE_CODE_FAILURE_UNKNOWN =10001;//未知错误
	public static final int STATE_CODE_FAILURE_IMAGE_UPLOAD =1044494;//上传图片失败
	public static final int STATE_CODE_FAILURE_CLIENT_EXCEPTION=-2;
	//--------------------------------------------------
	public static final String UPLOAD_IMG_TYPE_HEAD="headimg";
	public static final String UPLOAD_IMG_TYPE_AUTH="auth";
	public static final String UPLOAD_IMG_TYPE_NEWS="dynamic";
	public static final String UPLOAD_IMG_TYPE_TASK="taskimg";
	/**
	 * mContext serves the StorageUtils cache helpers, and mHandler receives the result message of
	 * each request.
	 */
	protected Context mContext;
	protected Handler mHandler;
	
	public static final String TAG="BaseController";
	
	public BaseController(Context context, Handler handler){
		mContext=context;
		mHandler=handler;
	}
	
	/**
	 * Falls back to the unknown-exception text for any code without a case, so 10002 (already
	 * praised) and 10001 (unknown) both yield that default string, as does any server code not
	 * listed here.
	 */
	public static final String codeToString(Context ctx, int code){
		String result=ctx.getResources().getString(R.string.code_failure_unknown_exception);
		switch(code){
			case STATE_CODE_SUCCESSFUL:
				result=ctx.getResources().getString(R.string.code_successful);
				break;
			case STATE_CODE_FAILURE_IMAGE_UPLOAD:
				result=ctx.getResources().getString(R.string.code_failure_image_upload);
				break;
			case STATE_DO_NOT_SETTING_PAY_PASSWORD:
				result=ctx.getResources().getString(R.string.code_failure_do_not_setting_pay_password);
				break;
			case STATE_CODE_FAILURE_PERMISSION_DENIED:
				result=ctx.getResources().getString(R.string.code_failure_permission_denied);
				break;
			case STATE_CODE_FAILURE_NOT_DATA:
				result=ctx.getResources().getString(R.string.code_failure_not_data);
				break;
			case STATE_CODE_FAILURE_ARGUMENTS_EXCEPTION:
				result=ctx.getResources().getString(R.string.code_failure_arguments_exception);
				break;
			case STATE_CODE_FAILURE_NOT_NETWORK_CONNECTED:
				result=ctx.getResources().getString(R.string.code_failure_net_exception);
				break;
			case STATE_CODE_FAILURE_CLIENT_EXCEPTION:
				result=ctx.getResources().getString(R.string.code_failure_client_exception);
				break;
		}
		return result;
	}
	
	protected boolean hasNetWork(){
		return NetUtils.hasNetWork();
	}
	
	/**
	 * A subclass fills in the shared Response from the raw reply; any exception it throws becomes
	 * a client-exception failure in process.
	 */
	protected interface ProcessResult{
		void onResult(Response response, String result) throws Exception;
	}
	
	
	/**
	 * args goes straight to HttpTools.post after url. Each call creates one Response. After
	 * onResult the finally block sends the message even when the parser threw, and onException
	 * sets the client-exception code -2 and the exception message before sending.
	 */
	protected void process(final ProcessResult pr, String url, final int what, String... args){

		HttpTools.post(new HttpTools.HttpResultCallbak() {
			final Response res=new Response();
			@Override
			public void onResult(String result) {
				try {
					Log.e(TAG, result);
					pr.onResult(res, result);
				} catch (Exception e) {
					res.isSuccessful=false;
					res.errorCode=STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg=e.getMessage();
					Log.e(TAG, e);
				}finally{
					mHandler.obtainMessage(what, res).sendToTarget();
				}
			}
			
			@Override
			public void onException(Throwable e) {
				Log.e(TAG, e);
				res.isSuccessful=false;
				res.errorMsg=e.getMessage();
				res.errorCode=STATE_CODE_FAILURE_CLIENT_EXCEPTION;
				mHandler.obtainMessage(what, res).sendToTarget();
			}
		}, url, args);
	}
	
	
	/**
	 * Sends imgType as the imgtype text field and every file under the same part name key, in list
	 * order; an empty list posts just the text field. A failure while building, posting or parsing
	 * sets errorCode to the image-upload code and errorMsg to the exception message.
	 */
	public void upload(final String imgType, final String key, final ArrayList<File> f, final int what){
		PaokeApplication.getThreadPool().execute(new Runnable(){

			@Override
			public void run() {
				Response res=new Response();
				try{
					MultipartEntityBuilder builder=MultipartEntityBuilder.create();
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					builder.setCharset(Charset.forName(HTTP.UTF_8));
					builder.addTextBody("imgtype", imgType);
					
					for(File file : f)/*添加一个二进制文件*/
						builder.addBinaryBody(key, file);
					
					HttpEntity entity=builder.build();
				
					
					HttpResponse httpResponse=realUpload(entity);
					uploadResultParser(httpResponse, res);
					
				}catch(Exception e){
					Log.e(TAG, e);
					res.errorCode=STATE_CODE_FAILURE_IMAGE_UPLOAD;
					res.errorMsg=e.getMessage();
				}finally{
					// The cache is cleared before the handler is told, and any error from clearing
					// is ignored, so a message is sent whatever happened above.
					try
					{
						StorageUtils.clearCache(mContext);
					}
					catch(Exception e)
					{}
					mHandler.obtainMessage(what, res).sendToTarget();
				}
			}
			
		});
	}
	
	/**
	 * Writes each bitmap to a fresh cache file as lossless PNG on a pool thread, then calls the
	 * file upload, which schedules a second pool task. A null bitmap still gets a cache file but
	 * is left out of the list, so three bitmaps with one null upload two files. If writing fails,
	 * the handler gets an image-upload failure and nothing is posted.
	 */
	public void upload(final String type, final ArrayList<Bitmap> bms, final int what){
		PaokeApplication.getThreadPool().execute(new Runnable(){

			@Override
			public void run() {
				try {
					
					ArrayList<File> files=new ArrayList<File>();
					
					for(int i=0;i<bms.size();i++)
					{
						File file=StorageUtils.createFileFromCache(mContext);
						FileOutputStream fos=new FileOutputStream(file);
						Bitmap bm=bms.get(i);
						if(bm != null)
						{
							bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
							files.add(file);
						}
						fos.close();
					}
					upload(type, Constent.Urls.UPLOAD_KEY, files, what);
				} catch (Exception e) {
					Log.e(TAG, e);
					Response res=new Response();
					res.isSuccessful=false;
					res.errorCode=STATE_CODE_FAILURE_IMAGE_UPLOAD;
					res.errorMsg=e.getMessage();
					mHandler.obtainMessage(what, res).sendToTarget();
				}
			}
			
		});
		
	}
	
	/**
	 * Creates a new DefaultHttpClient for each upload, sets only the connection timeout, and posts
	 * the entity to the image upload URL.
	 */
	private HttpResponse realUpload(HttpEntity entity) throws IOException{
		//设置请求超时为15秒
		HttpParams httpParams=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, Constent.HTTP_TIME_OUT);
		HttpClient httpClient=new DefaultHttpClient(httpParams);
		HttpPost httpPost=new HttpPost(Constent.Urls.UPLOAD_IMG_URL);
		httpPost.setEntity(entity);
		return httpClient.execute(httpPost);
	}
	
	/**
	 * Reads the body as UTF-8 and expects a JSON array, with the code in its last object and the
	 * image paths in the ImgPath array of its first. For [{"ImgPath":["a.png"]},{"code":10000}]
	 * res.obj becomes the list [a.png] and isSuccessful true; any other code is copied into
	 * errorCode and obj is left untouched.
	 */
	private void uploadResultParser(HttpResponse httpResponse, Response res) throws Exception{
		String result_str=EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
		Log.e("图片", result_str);
		JSONArray ja=new JSONArray(result_str);
		int code=ja.getJSONObject(ja.length()-1).getInt(CODE_KEY);
		if(STATE_CODE_SUCCESSFUL==code){
			res.isSuccessful=true;
			ArrayList<String> imgAddress = new ArrayList<String>();
			ja=ja.getJSONObject(0).getJSONArray("ImgPath");
			for(int i = 0;i<ja.length();i++)
				imgAddress.add(ja.getString(i));
			res.obj=imgAddress;
		}else{
			res.errorCode=code;
		}
	}
	
	/**
	 * 返回由HashMap生成的JSON格式字符串
	 */
	protected String generateJSONString(HashMap<String, String> pairs){
		// Keys and values are quoted and escaped as JSON strings. A null value becomes an empty string,
		// and key order follows the HashMap's iteration. Example: {a=1, b=null} gives
		// {"a":"1","b":""}.
		StringBuilder sb=new StringBuilder();
		sb.append('{');
		ArrayList<String> keySet=new ArrayList<String>(pairs.keySet());
		int count=keySet.size();
		for(int i=0;i<count;i++){
			String key=keySet.get(i);
			sb.append(JSONObject.quote(key));
			sb.append(':');
			String value=pairs.get(key);
			sb.append(JSONObject.quote(value==null?"":value));
			// Commas go only between entries, so an empty map yields {}.
			if(i+1!=count){
				sb.append(',');
			}
		}
		sb.append('}');
		return sb.toString();
	}
	
	
}
