/*
 * post and get only choose where the fields go and pass on to execute. execute runs request on a
 * pool thread and sends its outcome to the callback. request pairs up the varargs, builds an
 * HttpPost or HttpGet, and uses a fresh client with the configured time-outs for each call. That
 * client is shut down whatever the outcome. Because the callbacks run on the pool thread, code
 * that touches views must move to the UI thread first.
 */
package com.belmemex.paoke.utils;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends form fields (key1, value1, key2, value2, ...) as UTF-8 on the app thread pool: in the body
 * for post, in the query string for get. Every call ends in exactly one callback, on the pool
 * thread: onResult with the body of a 2xx reply, or onException for any failure (no connection,
 * time-out after Constent.HTTP_TIME_OUT ms, another status, a key without a value).
 */
public class HttpTools {

	/**
	 * Exactly one of these two methods is called per request.
	 */
	public interface HttpResultCallbak {
		void onResult(String result);

		void onException(Throwable e);
	}

	public static void post(HttpResultCallbak callback, String url, String... args) {
		execute(callback, url, true, args);
	}

	public static void get(HttpResultCallbak callback, String url, String... args) {
		execute(callback, url, false, args);
	}

	private static void execute(final HttpResultCallbak callback, final String url, final boolean post, final String... args) {
		PaokeApplication.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				String result;
				try {
					result = request(url, post, args);
				} catch (Throwable e) {
					callback.onException(e);
					return;
				}
				// Outside the try: an exception thrown by onResult is not reported a second time.
				callback.onResult(result);
			}
		});
	}

	private static String request(String url, boolean post, String... args) throws IOException {
		// An odd count means the last key has no value. The request is refused before anything is
		// sent, and the message names that key.
		if (args.length % 2 != 0) {
			throw new IllegalArgumentException("the key " + args[args.length - 1] + " has no value");
		}
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Pairs are taken in order, so ("a", "1", "b", "2") gives a=1 and b=2.
		for (int i = 0; i < args.length; i += 2) {
			pairs.add(new BasicNameValuePair(args[i], args[i + 1]));
		}
		HttpUriRequest request;
		if (post) {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			request = httpPost;
		} else if (pairs.isEmpty()) {
			// With no fields the URL is used exactly as given.
			request = new HttpGet(url);
		} else {
			// Fields join with '?', or with '&' when the URL already has a query, so "p?x=1" plus
			// a=1 becomes "p?x=1&a=1".
			request = new HttpGet(url + (url.indexOf('?') < 0 ? '?' : '&') + URLEncodedUtils.format(pairs, HTTP.UTF_8));
		}
		HttpParams params = new BasicHttpParams();
		// The same limit applies to connecting and to waiting for data.
		HttpConnectionParams.setConnectionTimeout(params, Constent.HTTP_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, Constent.HTTP_TIME_OUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check. A reply with no entity counts as an empty
			// body.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			if (status < 200 || status >= 300) {
				// A reply outside 2xx becomes an IOException, which execute passes to onException;
				// the body is dropped.
				throw new IOException("HTTP " + status + " from " + url);
			}
			return body;
		} finally {
			// Each call owns its client, so shutting down its connection manager here releases the
			// connection on success and on every exception.
			client.getConnectionManager().shutdown();
		}
	}
}
