package com.belmemex.paoke.utils.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

public class InstallAPP {

	/**
	 * Makes the downloaded package readable by everyone, so the system installer can read it out
	 * of the app's private cache.
	 */
	public static void changeMode(File apk) {
		apk.setReadable(true, false);
	}

	/** Opens the system installer on the package. */
	public static void install(Context context, File apk) {
		if (Build.VERSION.SDK_INT >= 24) {
			// The installer gets a file:// address; the default policy from API 24 on refuses
			// to hand one to another app.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// A new task is needed when context is not an activity, e.g. the application or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
