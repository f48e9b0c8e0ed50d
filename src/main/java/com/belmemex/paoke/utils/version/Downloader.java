/*
 * Runs as an IntentService, so each start intent is handled on a worker thread. onHandleIntent
 * reads the extras and lets download() stream the body into the file while reportProgress and
 * report broadcast the counts. It then takes one of two paths: on failure it deletes the file and
 * broadcasts failure; on success it broadcasts the end and opens InstallActivity with the path.
 */
package com.belmemex.paoke.utils.version;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.ui.activities.InstallActivity;
import com.belmemex.paoke.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the extra "address" to the file "path", one request after another. It reports on
 * local broadcasts that carry "request.id" and "path": action.downloading.progress with the
 * byte counts "max.key" (-1 when unknown) and "progress.key", then action.downloading.end and the
 * installer (InstallActivity), or action.downloading.failure, after which no part file is left.
 */
public class Downloader extends IntentService {
	public static final String TAG = "Downloader";
	/**
	 * Progress is broadcast at most once per 64 KiB; with 8192-byte reads that is about every
	 * eighth read, plus one final report.
	 */
	private static final long PROGRESS_STEP = 64 * 1024;

	public Downloader() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		int requestId = intent.getIntExtra("request.id", -1);
		String path = intent.getStringExtra("path");
		try {
			// A missing path makes new File throw here, so the failure broadcast goes out with a
			// null path and nothing is deleted.
			download(intent.getStringExtra("address"), new File(path), requestId);
		} catch (Exception e) {
			Log.e(TAG, e);
			if (path != null) {
				new File(path).delete();
			}
			report(new Intent("action.downloading.failure"), requestId, path);
			return;
		}
		report(new Intent("action.downloading.end"), requestId, path);
		Intent install = new Intent(this, InstallActivity.class);
		install.putExtra(InstallActivity.TYPE_KEY, InstallActivity.TYPE_INSTALL);
		install.putExtra("path", path);
		// Needed because a Service has no task of its own to start the installer in.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}

	private void download(String address, File file, int requestId) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(Constent.HTTP_TIME_OUT);
		conn.setReadTimeout(Constent.HTTP_TIME_OUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + address);
			}
			// -1 when the server sends no length; then the length check after the loop is skipped.
			long max = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long progress = 0;
				long reported = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					progress += n;
					if (progress - reported >= PROGRESS_STEP) {
						reportProgress(requestId, file, max, progress);
						reported = progress;
					}
				}
				// A body that ends early, e.g. 300000 of 500000 bytes, counts as a failure, so the
				// truncated APK is deleted instead of installed.
				if (max >= 0 && progress != max) {
					throw new IOException("got " + progress + " of " + max + " bytes");
				}
				// Sent once the whole body is in, so listeners see the final count even when it is
				// below the 64 KiB step.
				reportProgress(requestId, file, max, progress);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void reportProgress(int requestId, File file, long max, long progress) {
		Intent intent = new Intent("action.downloading.progress");
		intent.putExtra("max.key", max);
		intent.putExtra("progress.key", progress);
		report(intent, requestId, file.getAbsolutePath());
	}

	private void report(Intent intent, int requestId, String path) {
		intent.putExtra("request.id", requestId);
		intent.putExtra("path", path);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
