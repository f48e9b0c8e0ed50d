/*
 * A singleton installed through init. It keeps the previous default handler and makes the crashing
 * thread wait until Log.logToFile signals through its Runnable or the wait runs out. It then hands
 * the exception to the kept handler.
 */
package com.belmemex.paoke.utils.crashcatcher;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The default uncaught-exception handler: it writes the exception to the log file (which
 * crashcatcher.Log then mails) and then hands it to the handler that was in place before, which
 * on Android ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/** how long the crashing thread waits for the report to be written and mailed */
	private static final long REPORT_WAIT_MS = 15000;
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the first previous handler instead of chaining to itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The callback counts this down, so await returns as soon as the report is done.
		final CountDownLatch reported = new CountDownLatch(1);
		try {
			Log.logToFile(TAG + " " + thread.getName(), ex, new Runnable() {
				@Override
				public void run() {
					reported.countDown();
				}
			});
			// logToFile drops its Runnable on any failure, so the wait is bounded.
			reported.await(REPORT_WAIT_MS, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			// Any failure while reporting, an interrupted wait included, is logged and does not
			// stop the hand-off below.
			Log.e(TAG, e);
		}
		// With no previous handler, the crashing thread just ends once reporting is over.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
