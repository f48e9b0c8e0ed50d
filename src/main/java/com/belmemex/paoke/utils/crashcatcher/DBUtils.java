/*
 * Static helpers for where the app keeps files and for wiping stored data. The crash logger
 * appends to the file from LogSerializableFile and calls clearLogs after a successful send. The
 * image folder on external storage is made on demand.
 */
package com.belmemex.paoke.utils.crashcatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBUtils {
	public static final synchronized boolean mountedWithSD() {
		String sdstate = Environment.getExternalStorageState();
		return !Environment.MEDIA_REMOVED.equals(sdstate) && Environment.MEDIA_MOUNTED.equals(sdstate);
	}

	public static final synchronized File getCacheDir(Context context) {
		// Uses the external cache only when storage is in the MEDIA_MOUNTED state, else the
		// internal cache.
		return mountedWithSD() ? context.getExternalCacheDir() : context.getCacheDir();
	}

    public static void clearUsers(Context context){
        if(context != null){
            SharedPreferences spf = context.getSharedPreferences("user" , Context.MODE_PRIVATE);
            // commit writes synchronously, so the preferences are empty when this returns.
            spf.edit().clear().commit();
        }
    }




	public static final File LogSerializableFile(Context context) {
		if (context == null)
			return null;
		// getDir creates the private Logs directory when missing, so the file's parent exists.
		File dir = context.getDir("Logs", Context.MODE_PRIVATE);
		return new File(dir, "Log.txt");
	}

	public static final void clearLogs(Context context) {
		try {
			// With a null context LogSerializableFile returns null; the resulting exception is
			// caught here.
			LogSerializableFile(context).delete();
		} catch (Exception e) {
			// This Log.e is the same package's empty method, so nothing is recorded.
			Log.e("clearLogs", e);
		}
	}

	public static final File getTempImgDir(Context context) {
		if (context != null) {
			File dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				dir = new File(dir, "yidaoimg");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}
		}
		return null;
	}
	public static final File getShareImg(Context context) {
        File dir = getTempImgDir(context);
        return dir == null ? null:new File(dir, "share.png");
	}

	/**
	 * Decodes every root asset whose name ends in .png; an IOException stops the scan and the
	 * bitmaps decoded so far are returned.
	 */
	private static final Bitmap[] getDefaultShareImg(Context context) {
		ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
		try {
			String[] names = context.getResources().getAssets().list("");
			for (String name : names) {
				if(name.endsWith(".png")){
					InputStream in = context.getAssets().open(name);
					Bitmap bm = BitmapFactory.decodeStream(in);
					bms.add(bm);
				}
			}
		} catch (IOException e) {
			Log.e(e.getClass().getName() ,e);
		}
		Bitmap[] arr = new Bitmap[bms.size()];
		bms.toArray(arr);
		return arr;
	}

}
