/*
 * Fetches the version file through HttpTools and turns it into a Version that the caller receives
 * on its Handler. getVersionInfo handles the request and the reply, and parse is the step that
 * walks the XML. Success and every failure, whether of the fetch, the XML or the number, reach the
 * caller as one message with the same what.
 */
package com.belmemex.paoke.utils.version;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.HttpTools;
import com.belmemex.paoke.utils.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the version file, an XML document such as
 * <pre>
 * &lt;version&gt;
 *     &lt;versionNumber&gt;2&lt;/versionNumber&gt;
 *     &lt;versionName&gt;1.1&lt;/versionName&gt;
 *     &lt;downloadAddress&gt;http://host/paoke.apk&lt;/downloadAddress&gt;
 *     &lt;message&gt;what is new&lt;/message&gt;
 * &lt;/version&gt;
 * </pre>
 */
public class VersionController extends BaseController {
	public static final String TAG = "VersionController";

	public VersionController(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * GETs the version file at url and sends one message what whose Response holds the Version
	 * in obj, or isSuccessful false when the file can't be fetched or has no versionNumber.
	 */
	public void getVersionInfo(String url, final int what) {
		HttpTools.get(new HttpTools.HttpResultCallbak() {
			@Override
			public void onResult(String result) {
				Response res = new Response();
				try {
					// A null or malformed reply and a non-numeric versionNumber all throw out of
					// parse and land in the failure branch below.
					res.obj = parse(result);
					res.isSuccessful = true;
				} catch (Exception e) {
					Log.e(TAG, e);
					res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg = e.getMessage();
				}
				mHandler.obtainMessage(what, res).sendToTarget();
			}

			@Override
			public void onException(Throwable e) {
				Log.e(TAG, e);
				Response res = new Response();
				res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
				res.errorMsg = e.getMessage();
				mHandler.obtainMessage(what, res).sendToTarget();
			}
		}, url);
	}

	private static Version parse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Version version = new Version();
		String number = null;
		// Tags are matched by name at any depth, so the root's name is never checked; a repeated
		// tag keeps its last value.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("versionNumber".equals(name)) {
				// nextText returns the element's text and moves to its end tag; the trim drops
				// surrounding whitespace, e.g. " 2 " becomes "2".
				number = parser.nextText().trim();
			} else if ("versionName".equals(name)) {
				version.versionName = parser.nextText().trim();
			} else if ("downloadAddress".equals(name)) {
				version.downloadAddress = parser.nextText().trim();
			} else if ("message".equals(name)) {
				version.message = parser.nextText().trim();
			}
		}
		if (number == null) {
			throw new IllegalArgumentException("the version file has no versionNumber");
		}
		// Parsed only after the walk, so a bad number fails the whole file; other missing elements
		// simply stay null.
		version.versionNumber = Integer.parseInt(number);
		return version;
	}
}
