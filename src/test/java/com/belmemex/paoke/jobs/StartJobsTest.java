package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertTrue;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.ui.activities.GuideActivity;
import com.belmemex.paoke.ui.activities.MainActivity;

import org.junit.Test;

public class StartJobsTest extends AppTest {
	@Test
	public void theGuideOpensMainWithItsTabs() {
		GuideActivity guide = open(GuideActivity.class);
		com.belmemex.paoke.Backend.waitFor(guide::isFinishing);
		MainActivity main = next(guide, MainActivity.class);
		idleFor(2000);
		String s = shown(main);
		System.out.println(s);
		assertTrue(s, s.length() > 0);
	}
}
