/*
 * Both lookups ask the PackageManager about the running package and turn any exception into null,
 * so a crash report can still be built when a lookup fails. getAppVersion joins name and code,
 * e.g. "1.1 (2)".
 */
package com.belmemex.paoke.utils.crashcatcher;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's name and version for crash reports; null when they can't be read.
 */
public class OSUtils {

	public static String getAppName(Context context) {
		try {
			return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** versionName (versionCode) */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			return null;
		}
	}
}
