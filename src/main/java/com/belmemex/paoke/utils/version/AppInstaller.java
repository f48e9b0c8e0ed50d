/*
 * Compares a release's number with the installed versionCode. For example 2 against an installed 1
 * gives true, 2 against 2 gives false, and a package the system can't find gives false.
 */
package com.belmemex.paoke.utils.version;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstaller {

	/**
	 * True when versionNumber is newer than the installed versionCode, that is, when an update
	 * is there to install.
	 */
	public static boolean checkVersion(int versionNumber, Context context) {
		try {
			return versionNumber > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
