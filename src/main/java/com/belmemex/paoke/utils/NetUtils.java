/*
 * Stores the application context from init in a static field and asks ConnectivityManager afresh
 * on each hasNetWork call, so the answer follows the current state.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network connection is up. init must run first (PaokeApplication.onCreate);
 * before that hasNetWork answers false.
 */
public class NetUtils {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static boolean hasNetWork() {
		if (mContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
