/*
 * Gives subclasses three kinds of helpers around one shared server. Some build server data
 * directly (account, befriend, certify, http), login signs the app in, and the rest drive screens
 * in Robolectric (open, next, type, click, findText). Server records are changed under the store's
 * lock. The helpers that wait on the app run the main looper, so replies posted from pool threads
 * arrive before the test goes on.
 */
package com.belmemex.paoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.controller.LoginController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.utils.Md5Utils;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;

import stubserver.PaokeServer;
import stubserver.Store;

/**
 * Base of the jobs' tests: the app as its manifest starts it, against the server stand-in. Each test
 * starts logged out; login() signs in through the app's own LoginController, as the login screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final PaokeServer SERVER = Backend.SERVER;
	/**
	 * Counts the accounts made in this class loader, so each new phone number differs from the
	 * last.
	 */
	private static int phones = 0;

	@Before
	public void loggedOut() {
		// as on a device some task is always on top: here the app's own, in use (before any push lands)
		onTop(RuntimeEnvironment.getApplication().getPackageName(), MainActivity.class.getName());
		// The pool is drained before the user is cleared, so work still running from the app's
		// start or from a previous test ends before the logged-out state is set.
		Backend.awaitIdle();
		PaokeApplication.setUser(null);
		EMChatManager.getInstance().logout();
	}

	/** A new account on the server with a unique phone and the password "secret1". */
	protected static Store.UserRec account(String nickname) {
		synchronized (SERVER.store) {
			// Phone = 13900000000 + count*7919 + (the server's identity hash mod 1000); the first
			// account gets 13900007919 plus 0 to 999.
			Store.UserRec u = SERVER.store.newUser(String.valueOf(13900000000L + (++phones) * 7919 + System.identityHashCode(SERVER) % 1000));
			// The server keeps the MD5 of the password, and login sends this same hash as the
			// app's password.
			u.password = Md5Utils.getMD5Str("secret1");
			u.nickname = nickname;
			u.lat = 39.915;
			u.lng = 116.404;
			u.city = "北京市";
			return u;
		}
	}

	/** a and b are friends on the server. */
	protected static void befriend(Store.UserRec a, Store.UserRec b) {
		synchronized (SERVER.store) {
			a.friends.add(b.uid);
			b.friends.add(a.uid);
		}
	}

	/** Signs the app in as the account, through LoginController and PaokeApplication.setUser. */
	protected static User login(Store.UserRec account) {
		final Response[] got = new Response[1];
		User user = new User();
		user.setPhone(Long.parseLong(account.phone));
		user.setPassword(account.password);
		// The handler runs on the main looper, which waitFor drives, so got[0] is set on this
		// thread; the array is a holder the anonymous class can write to.
		new LoginController(RuntimeEnvironment.getApplication(), new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				got[0] = (Response) msg.obj;
			}
		}).login(1, user);
		Backend.waitFor(() -> got[0] != null);
		if (!got[0].isSuccessful) throw new AssertionError("login failed: " + got[0].errorMsg);
		PaokeApplication.setUser((User) got[0].obj);
		Backend.awaitIdle(); // the screens' refreshes of the new user have answered
		return PaokeApplication.getCurrentUser();
	}

	/** Passes u's identity certification through the server's own endpoints and review desk. */
	protected static void certify(Store.UserRec u) throws IOException {
		http("/runners/userCertifiAction!certification.action?type=1&name=n&idcardnum=1&auth_cer_pic1=a&auth_cer_pic2=b&auth_cer_pic3=c&uid=" + u.uid);
		String list = http("/runners/userInfoAction!myAuthInfo.action?atid=1&uid=" + u.uid);
		// Takes the first auth_id, quoted or not: both "auth_id":"17" and "auth_id":17 give 17.
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"auth_id\":\"?(\\d+)").matcher(list);
		if (!id.find()) throw new AssertionError(list);
		http("/stub/reviewCertification?pass=1&id=" + id.group(1));
	}

	/** A GET to the server stand-in, as another client would send it; the reply's text. */
	protected static String http(String path) throws IOException {
		try (Scanner in = new Scanner(new URL(SERVER.baseUrl() + path).openStream(), "UTF-8")) {
			// The \A delimiter makes the whole reply one token; an empty reply makes next() throw.
			return in.useDelimiter("\\A").next();
		}
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Opens the activity that `from` started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A start made through the application context rather than the activity is recorded on the
		// application's shadow, so that is checked second.
		if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Each check consumes the recorded intent, so two calls to next need two starts.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		return open(expected, intent);
	}

	/** The system's answer to "which activity is on top". */
	protected static void onTop(String pkg, String cls) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, cls);
		// Replaces the shadow's whole task list with this one task, which getRunningTasks then
		// returns.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the test reads the screen.
		idle();
	}

	/** The visible text view that shows text (the title bar's texts have no resource id), or null. */
	protected static TextView findText(View v, String text) {
		// Depth-first search on the exact whole text: a hidden parent ends the search in its
		// subtree, and the first match wins.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	protected static void clickText(Activity a, String text) {
		TextView v = findText(a.getWindow().getDecorView(), text);
		// The failure message lists every visible text, to show what was on screen instead.
		if (v == null) throw new AssertionError("not shown: " + text + "\n" + shown(a));
		v.performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The texts the activity shows: every visible TextView's text, one per line. */
	protected static String shown(Activity a) {
		return AppHost.shown(a);
	}
}
