package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.activities.ChatActivity;
import com.belmemex.paoke.ui.activities.MainActivity;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.Store;

public class FriendsJobsTest extends AppTest {
	@Test
	public void openAFriendsChatFromTheFriendsList() {
		Store.UserRec me = account("我"), friend = account("Lily");
		synchronized (SERVER.store) {
			me.friends.add(friend.uid);
			friend.friends.add(me.uid);
		}
		login(me);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.rb_fragment_conversation_friends);
		idleFor(3000);
		StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.slh_fragment_friends_list);
		System.out.println("count " + list.getAdapter().getCount() + "\n" + shown(main));
	}
}
