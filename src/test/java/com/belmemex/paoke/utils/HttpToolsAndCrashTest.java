/*
 * Tests HttpTools.post and HttpTools.get against a local HttpServer that is started fresh for each
 * test and answers with the method and the decoded fields it received, so each test can see
 * exactly what was sent. Recorder collects the callbacks of one call and waits for them, and the
 * tests check that each call gives exactly one onResult or onException. The crash test installs
 * CrashHandler as the default uncaught-exception handler. It points mailing at a local MailServer
 * through the paoke.smtp system properties and checks that a report is mailed and its log cleared,
 * or that it stays in the DBUtils log file when no mail server answers.
 */
package com.belmemex.paoke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.utils.crashcatcher.CrashHandler;
import com.belmemex.paoke.utils.crashcatcher.DBUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Multipart;

import stubserver.MailServer;

@RunWith(RobolectricTestRunner.class)
public class HttpToolsAndCrashTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers "METHOD body-or-query", URL-decoded; /missing answers 404
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// With "\A" as the delimiter, next() returns the whole stream. An empty body has
				// no token, so the body becomes "".
				Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
				String body = in.hasNext() ? in.next() : "";
				String query = ex.getRequestURI().getRawQuery();
				// The query wins over the body: a GET carries its fields in the query and a POST
				// in the body. So get(..., "uid", "7") is answered with "GET uid=7".
				byte[] reply = (ex.getRequestMethod() + " "
						+ URLDecoder.decode(query == null ? body : query, "UTF-8")).getBytes("UTF-8");
				int status = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
				// The headers and length must be sent before the body is written. Only the path
				// /missing gets 404.
				ex.sendResponseHeaders(status, reply.length);
				OutputStream os = ex.getResponseBody();
				os.write(reply);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** records the callbacks of one call; the pool is drained before reading them */
	private static class Recorder implements HttpTools.HttpResultCallbak {
		/**
		 * Holds Strings from onResult and Throwables from onException in arrival order, guarded by
		 * this object's lock.
		 */
		final List<Object> calls = new ArrayList<Object>();

		@Override
		public synchronized void onResult(String result) {
			calls.add(result);
		}

		@Override
		public synchronized void onException(Throwable e) {
			calls.add(e);
		}

		/**
		 * Waits up to 20 s for the first callback, in 50 ms steps. wait releases the lock so that
		 * the callbacks can add to the list meanwhile.
		 */
		synchronized List<Object> await() throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			while (calls.isEmpty() && System.currentTimeMillis() < end) {
				wait(50);
			}
			// a second callback would come right behind the first
			wait(300);
			// The list is returned after a further 300 ms of waiting, so a duplicate callback
			// would already be in it when the tests check the size.
			return calls;
		}
	}

	@Test
	public void postAndGetSendUtf8FormFieldsAndCallBackOnce() throws Exception {
		Recorder post = new Recorder();
		HttpTools.post(post, base + "/echo", "phonenum", "13812345678", "nick", "跑 客&1");
		Recorder get = new Recorder();
		HttpTools.get(get, base + "/echo", "uid", "7");
		List<Object> postCalls = post.await();
		assertEquals(1, postCalls.size());
		// The reply is URL-decoded, so the nick comes back as "跑 客&1", with its space and
		// ampersand as sent and the fields in the order passed.
		assertEquals("POST phonenum=13812345678&nick=跑 客&1", postCalls.get(0));
		assertEquals("[GET uid=7]", get.await().toString());
	}

	@Test
	public void failuresEndInOneOnException() throws Exception {
		// Binding a port and closing it at once leaves a port with nothing listening on it, so the
		// post there should be refused.
		ServerSocket s = new ServerSocket(0);
		int closedPort = s.getLocalPort();
		s.close();
		Recorder refused = new Recorder();
		HttpTools.post(refused, "http://127.0.0.1:" + closedPort + "/x", "a", "1");
		Recorder notFound = new Recorder();
		HttpTools.get(notFound, base + "/missing");
		Recorder oddArgs = new Recorder();
		// An odd number of name/value arguments is expected to end in a single onException.
		HttpTools.post(oddArgs, base + "/echo", "a");
		for (Recorder r : new Recorder[] { refused, notFound, oddArgs }) {
			List<Object> calls = r.await();
			// Using the list as the message shows what actually arrived when a check fails.
			assertEquals(calls.toString(), 1, calls.size());
			assertTrue(calls.toString(), calls.get(0) instanceof Throwable);
		}
	}

	@Test
	public void aWorkersCrashIsMailedWithItsLogOrKeptInTheLogFile() throws Exception {
		File log = DBUtils.LogSerializableFile(RuntimeEnvironment.getApplication());
		// The log is deleted first so that the exists check later reflects only this test.
		log.delete();
		final List<Throwable> passedOn = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The recorder stands in as the previous handler, so the test can see whether CrashHandler
		// passes each crash on. The finally block restores the old one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		MailServer mail = new MailServer(0).start();
		System.setProperty("paoke.smtp.host", "127.0.0.1");
		System.setProperty("paoke.smtp.port", String.valueOf(mail.port()));
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			// the handler returns once the report is written and the mail attempt is over
			crashAWorker("crash-under-test");
			// One Throwable reaching the recorder shows that CrashHandler passed the crash on
			// after handling it.
			assertEquals(1, passedOn.size());
			assertEquals(1, mail.received.size());
			Multipart parts = (Multipart) mail.received.get(0).getContent();
			// Body part 1 is read as the attached report, whole, using the "\A" delimiter.
			String attached = new Scanner(parts.getBodyPart(1).getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertTrue(attached, attached.contains("java.lang.IllegalStateException: crash-under-test"));
			assertTrue(attached, attached.contains("APP_Pacakge_Name: " + PaokeApplication.getmInstance().getPackageName()));
			assertTrue(attached, attached.endsWith("----------------- DONE -----------------"));
			assertFalse(log.exists()); // sent, so cleared
			// with no mail server the report stays in the log file
			mail.stop();
			// With the mail server stopped, sending this crash fails, so the report is expected to
			// stay in the log file and no new mail arrives.
			crashAWorker("second-crash");
			assertEquals(2, passedOn.size());
			assertEquals(1, mail.received.size());
			String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(text, text.contains("java.lang.IllegalStateException: second-crash"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			System.clearProperty("paoke.smtp.host");
			System.clearProperty("paoke.smtp.port");
		}
	}

	private static void crashAWorker(String message) throws InterruptedException {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		}, "worker");
		worker.start();
		// An uncaught exception is handed to the default handler on the dying thread before it
		// ends, so once join returns the handler has finished.
		worker.join();
	}
}
