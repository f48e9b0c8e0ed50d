/*
 * STAND-IN for the JPush SDK (cn.jpush.android.api.JPushInterface), which is not served here.
 * A push service is not rebuilt: the registration id is made once per install and kept in the
 * app's preferences; init announces it with the registration broadcast that the app's push
 * receiver handles, as the real service does once it has registered. Then a background thread
 * fetches the pushes the server stand-in (at the system property paoke.host) keeps for this id,
 * every POLL_MS, and hands each to the app as a custom message broadcast.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "jpush.stand-in", KEY_ID = "registration_id", KEY_STOPPED = "stopped";
	static final long POLL_MS = 2000;
	/** the app whose pushes are fetched: the last one initialised */
	private static volatile Context polled;
	private static Thread poller;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Registers on the main thread's next turn (the id is new only on the first start) and announces the id. */
	public static void init(Context context) {
		final Context app = context.getApplicationContext();
		polled = app;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String id = getRegistrationID(app);
				if (id.isEmpty()) {
					// The id here is made locally as the first 18 hex characters of a random UUID,
					// while the real SDK gets its registration id from the JPush service.
					id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
					prefs(app).edit().putString(KEY_ID, id).commit();
				}
				Intent intent = new Intent(ACTION_REGISTRATION_ID);
				intent.setPackage(app.getPackageName());
				intent.putExtra(EXTRA_REGISTRATION_ID, id);
				app.sendBroadcast(intent);
				startPolling(app);
			}
		});
	}

	private static synchronized void startPolling(Context app) {
		polled = app;
		final String host = System.getProperty("paoke.host");
		if (host == null || poller != null) return;
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				for (;;) {
					fetch(host);
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "jpush stand-in");
		poller.setDaemon(true);
		poller.start();
	}

	/** Fetches the pushes waiting for this install and broadcasts each, on the main thread, as JPush does. */
	private static void fetch(String host) {
		final Context app = polled;
		String id = getRegistrationID(app);
		if (id.isEmpty() || prefs(app).getBoolean(KEY_STOPPED, false)) return;
		try (InputStream in = new URL(host + "/stub/pushes?registration_id=" + URLEncoder.encode(id, "UTF-8")).openStream()) {
			JSONArray pushes = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			Handler main = new Handler(Looper.getMainLooper());
			for (int i = 0; i < pushes.length() - 1; i++) {
				JSONObject p = pushes.getJSONObject(i);
				final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
				intent.setPackage(app.getPackageName());
				intent.putExtra(EXTRA_MESSAGE, p.getString("message"));
				intent.putExtra(EXTRA_EXTRA, p.getString("extras"));
				intent.putExtra(EXTRA_MSG_ID, p.getString("msg_id"));
				main.post(new Runnable() {
					@Override
					public void run() {
						// only to the app that initialised the stand-in last (a restarted app gets none of the old one's)
						if (app == polled) app.sendBroadcast(intent);
					}
				});
			}
		} catch (Exception e) {
			// the server stand-in is not running: the next turn tries again
		}
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
	}

	/** The id, or "" while this install has not registered yet. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_ID, "");
	}
}
