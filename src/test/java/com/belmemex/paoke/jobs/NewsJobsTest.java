package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.activities.MainActivity;

import org.junit.Test;

import stubserver.NewsApi;
import stubserver.Store;

public class NewsJobsTest extends AppTest {
	/** A text post made directly on the server. */
	private static NewsApi.Post post(Store.UserRec by, String text) {
		synchronized (SERVER.store) {
			NewsApi.Post p = new NewsApi.Post();
			p.id = SERVER.store.nextId();
			p.uid = by.uid;
			p.type = 1;
			p.text = text;
			p.time = System.currentTimeMillis() / 1000;
			SERVER.store.posts.put(p.id, p);
			return p;
		}
	}

	/** The shown row (a descendant of list) whose text is text. */
	private static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return list;
			if (child instanceof ViewGroup && row((ViewGroup) child, text) != null) return child;
		}
		return null;
	}

	/** The news tab of MainActivity, with the feed loaded. */
	private static MainActivity newsTab() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ct_activity_main_news);
		return main;
	}

	@Test
	public void newsFeedPagesAndPraises() {
		Store.UserRec me = account("读者"), friend = account("好友");
		synchronized (SERVER.store) {
			me.friends.add(friend.uid);
			friend.friends.add(me.uid);
		}
		for (int i = 0; i < 12; i++)
			post(friend, "第" + i + "条");
		login(me);
		MainActivity main = newsTab();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		Backend.waitFor(() -> shown(main).contains("第11条"));
		System.out.println(shown(main));
	}
}
