/*
 * Holds the one server for all tests and the helpers that keep a test in step with the app's
 * threads. The static block runs on first use of the class, which AppTest triggers through SERVER.
 * It then publishes the server's address in paoke.host for code that reads it later. awaitIdle and
 * waitFor both run the main looper, because replies from pool threads arrive as messages posted to
 * it.
 */
package com.belmemex.paoke;

import android.os.Looper;

import com.belmemex.paoke.app.PaokeApplication;

import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.PaokeServer;

/**
 * The tests' server stand-in, started once per class loader: on the port of paoke.host, which the
 * build sets to a free port when the JVM starts (before Constent.Urls can load), or else on a free
 * port that paoke.host is then set to.
 */
public final class Backend {
	public static final PaokeServer SERVER;

	static {
		try {
			String host = System.getProperty("paoke.host");
			SERVER = new PaokeServer().start(host == null ? 0 : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("paoke.host", SERVER.baseUrl());
	}

	private Backend() {
	}

	/**
	 * Waits until the app's pool is idle and runs the main looper, so that the replies of requests in
	 * flight have landed (the app's start restores the last stored user on a pool thread: a test that
	 * signs a user in waits for it first).
	 */
	public static void awaitIdle() {
		// Both the running count and the queue must be empty, because a task still waiting in the
		// queue is not yet active.
		waitFor(() -> PaokeApplication.getThreadPool().getActiveCount() == 0 && PaokeApplication.getThreadPool().getQueue().isEmpty());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** A form post to the server stand-in, as another device makes it; the reply text. */
	public static String post(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection con = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
			// Writing a body turns the request into a POST.
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			return new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// counted, not timed: the sandbox's clock stands still while the looper is paused
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// 1000 rounds of a 10 ms sleep, about ten seconds, plus the time spent idling.
			if (i == 1000) throw new AssertionError("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
