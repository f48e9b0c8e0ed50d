/*
 * Drives the app without assertions and prints what ends up on screen. start() opens the launcher
 * activity and then, for about six seconds, follows every activity the app starts. shown and
 * collect walk the view tree for the final print, and AppTest reuses shown.
 */
package com.belmemex.paoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's host for the README's start command (not a test: run it with -Dtest=AppHost): Robolectric
 * creates the manifest's Application, then this starts the launcher activity and each activity the app
 * starts after it, runs the main looper a few seconds in step with the clock so that timers fire and
 * the server at paoke.host answers, and prints the visible texts of the screen on top. It starts no
 * server of its own (it loads neither AppTest nor Backend): the one at paoke.host is the README's.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// 60 rounds of 100 ms looper time plus a 100 ms real sleep. The sleep lets pool threads
		// and the server answer, and the idle delivers their posted results and due timers.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			// Intents without a component, such as implicit ones to other apps, are skipped; each
			// explicit one replaces the screen, so the last activity started is the one printed.
			if (next != null && next.getComponent() != null) screen = show(next);
		}
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===\n" + shown(screen));
	}

	/** The texts the activity shows: every visible TextView's text, one per line. */
	static String shown(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, as a real launch
		// would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
