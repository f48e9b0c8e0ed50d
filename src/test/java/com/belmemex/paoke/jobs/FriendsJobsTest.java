/*
 * Runs the friend and message flows under Robolectric against PaokeServer. Tests seed accounts,
 * friendships, requests and system messages in the Store, or post them as another device would.
 * They then log in and walk MainActivity's message tab and the screens it starts. Lists fill
 * asynchronously, so helpers wait for laid-out rows, count conversations below the list's header,
 * and find rows by conversation type. Server state is read only under the store's lock. Chat
 * traffic goes through the EMChatManager client, whose conversations and unread counts are checked
 * directly.
 */
package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.databases.SQLitesHelper;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.entities.LocalConversationMessage;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.ChatActivity;
import com.belmemex.paoke.ui.activities.ConversationDetailsActivity;
import com.belmemex.paoke.ui.activities.CopyOfCopyOfMyActivityAddFriendPersonadata;
import com.belmemex.paoke.ui.activities.CopyOfMyActivityAddFriendPersonadata;
import com.belmemex.paoke.ui.activities.FriendsRequestProcessActivity;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.MyActivityFriendPersonadata;
import com.belmemex.paoke.ui.activities.MyActivityPersonaldata;
import com.belmemex.paoke.ui.activities.MyNewsActivity;
import com.belmemex.paoke.ui.activities.PublishedTaskWithFriendsActivity;
import com.belmemex.paoke.ui.activities.ReceivedTaskWithFriendsActivity;
import com.belmemex.paoke.ui.activities.SearchFriendsActivity;
import com.belmemex.paoke.ui.activities.SendFriendsRequestActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.Store;

/** Friends and messages: the friends list, finding and asking a friend, profiles, requests, the message list, chat. */
public class FriendsJobsTest extends AppTest {

	/** MainActivity on its message tab (ConversationFragment, the messages page first). */
	private static MainActivity messageTab() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ct_activity_main_message);
		return main;
	}

	/** The list's row at the position, once the list shows it. */
	private static View row(final ListView list, final int position) {
		// getChildAt indexes laid-out children, so this waits until the list has that many rows.
		// Positions include the header row at 0.
		Backend.waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** The page (messages or friends) that the message tab shows. */
	private static Fragment page(MainActivity main) {
		// The tab hosts a single child fragment in one container, and switching between messages
		// and friends replaces it, so each call returns whichever page is current.
		return main.getSupportFragmentManager().findFragmentByTag("conversation.fragment.tag").getChildFragmentManager()
				.findFragmentById(R.id.fl_fragment_conversation_fragment_contaoner);
	}

	private static boolean started(Activity a) {
		// peek leaves the started intent in place, so a later next() can still take that activity.
		return shadowOf(a).peekNextStartedActivity() != null;
	}

	@Test
	public void openAFriendsChatFromTheFriendsList() throws Exception {
		Store.UserRec me = account("我"), friend = account("Lily");
		befriend(me, friend);
		login(me);
		MainActivity main = messageTab();
		// The messages page is captured before switching, so the test can later check that it was
		// dropped from the user listeners.
		Fragment messages = page(main);
		click(main, R.id.rb_fragment_conversation_friends);
		StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.slh_fragment_friends_list);
		// The adapter holds only the friends, so one friend gives a count of 1 while the search
		// header sits outside it.
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(shown(main).contains("Lily"));
		assertNotNull(findText(list, "搜索")); // the search header above the friends
		Fragment friends = page(main);
		list.getWrappedList().performItemClick(null, 1, 0); // below the header
		ChatActivity chat = next(main, ChatActivity.class);
		assertTrue(shown(chat).contains("Lily"));
		// a page that the other tab replaced hears no more of user changes
		click(main, R.id.rb_fragment_conversation_conversation);
		// Reads PaokeApplication's static userChangedListeners by reflection. After the second
		// switch, neither the friends page nor the first messages page may remain registered.
		Field listeners = PaokeApplication.class.getDeclaredField("userChangedListeners");
		listeners.setAccessible(true);
		assertFalse(((List<?>) listeners.get(null)).contains(friends) || ((List<?>) listeners.get(null)).contains(messages));
	}

	@Test
	public void searchFromTheMessageListOpensAndCloses() {
		MainActivity main = messageTab();
		clickText(main, "搜索");
		idleFor(500); // the top bar slides away first
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("search.friends.fragment").isVisible());
		main.onBackPressed();
		idleFor(500);
		// Back removes the search fragment from the manager entirely rather than hiding it.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("search.friends.fragment"));
	}

	@Test
	public void findAUserByPhoneAndAskToBeFriends() {
		Store.UserRec me = account("我"), other = account("小王");
		login(me);
		MainActivity main = messageTab();
		click(main, R.id.tv_view_news_item_comment_time);
		SearchFriendsActivity search = next(main, SearchFriendsActivity.class);
		type(search, R.id.edit_friends_phone, other.phone);
		click(search, R.id.btn_friends_add);
		// The profile screen starts only after the server finds a user with that phone.
		Backend.waitFor(() -> started(search));
		CopyOfMyActivityAddFriendPersonadata profile = next(search, CopyOfMyActivityAddFriendPersonadata.class);
		Backend.waitFor(() -> shown(profile).contains("小王"));
		click(profile, R.id.txt_addfriends);
		SendFriendsRequestActivity send = next(profile, SendFriendsRequestActivity.class);
		type(send, R.id.edit_activity_friends_request_extra_msg, "我是你同事");
		click(send, R.id.tv_activity_friends_request_send_request);
		Backend.waitFor(send::isFinishing);
		assertEquals("好友请求已发送", toast());
		synchronized (SERVER.store) {
			// The request is stored as the newest system message, addressed to the other user,
			// sent from me, and carrying the note.
			Store.SysMsg request = SERVER.store.messages.get(SERVER.store.messages.size() - 1);
			assertEquals(other.uid, request.uid);
			assertEquals(me.uid, request.fromUid);
			assertEquals("我是你同事", request.text);
		}
	}

	@Test
	public void agreeInlineAndRejectOnTheRequestScreen() {
		Store.UserRec me = account("我"), asker = account("小张"), other = account("小赵");
		// Two pending requests to me, each posted as the asker's device would post it.
		ask(asker, me, "我是小张");
		ask(other, me, "我是小赵");
		login(me);
		MainActivity main = messageTab();
		idleFor(200); // the list's first refresh
		ListView conversations = (ListView) main.findViewById(R.id.lv_fragment_conversation_list);
		row(conversations, 1).findViewById(R.id.rel_view_conversation_list_item_main_area).performClick(); // below the search header
		ConversationDetailsActivity details = next(main, ConversationDetailsActivity.class);
		idleFor(200);
		ListView requests = (ListView) details.findViewById(R.id.lv_activity_conversation_list);
		// Row 1 is the older request, agreed inline. The server then lists each of the two users
		// in the other's friends.
		click(row(requests, 1), R.id.tv_view_conversation_details_friends_list_item_btn_operation); // newest first: 小赵, 小张
		Backend.waitFor(() -> shown(details).contains("已同意"));
		synchronized (SERVER.store) {
			assertTrue(me.friends.contains(asker.uid) && asker.friends.contains(me.uid));
		}
		// Row 0, the newer request, opens the request screen. Rejecting it there adds no
		// friendship and sends a reply message back as the newest message.
		row(requests, 0).performClick();
		FriendsRequestProcessActivity process = next(details, FriendsRequestProcessActivity.class);
		assertTrue(shown(process).contains("我是小赵"));
		click(process, R.id.tv_activity_friends_request_process_reject);
		Backend.waitFor(process::isFinishing);
		assertTrue(shown(details).contains("已拒绝"));
		synchronized (SERVER.store) {
			assertTrue(!me.friends.contains(other.uid));
			assertEquals("拒绝了你的好友请求", SERVER.store.messages.get(SERVER.store.messages.size() - 1).text);
		}
	}

	@Test
	public void messageListShowsChatsAndSystemMessagesAndDeletes() {
		Store.UserRec me = account("我"), friend = account("Lily"); // not on my friends list: the list fetches its data
		synchronized (SERVER.store) {
			// One seeded system message, so the list starts with exactly one conversation.
			SERVER.store.addMessage(me.uid, 9, 0, null, null, "欢迎使用");
		}
		login(me);
		MainActivity main = messageTab();
		idleFor(200);
		ListView conversations = (ListView) main.findViewById(R.id.lv_fragment_conversation_list);
		Backend.waitFor(() -> count(conversations) == 1);
		// The friend acts as a second chat device. It logs into the chat service with its account
		// name as both user and password, takes the token out of the JSON reply, and sends a text
		// to my account.
		String account = "easemob" + friend.uid;
		String token = post("/chat/login", "user", account, "password", account).split("\"token\":\"")[1].split("\"")[0];
		post("/chat/send", "user", account, "token", token, "to", "easemob" + me.uid, "msgid", "m1", "type", "TXT", "body", "晚上吃饭吗");
		// The incoming chat adds a second conversation. Its row shows the friend's name and an
		// unread count of 1 once the friend's data has been fetched.
		Backend.waitFor(() -> count(conversations) == 2);
		Backend.waitFor(() -> "Lily\n1\n".equals(texts(conversation(conversations, 1000), R.id.tv_view_conversation_list_item_name,
				R.id.pv_view_conversation_list_item_unread_number))); // the name once the friend's data came
		Backend.waitFor(() -> DatabaseUtils.queryNumEntries(new SQLitesHelper(main).getReadableDatabase(), "tab_cache_users",
				"user_id=?", new String[] {String.valueOf(friend.uid)}) == 1); // and is kept for the next start
		View chat = conversation(conversations, 1000), system = conversation(conversations, 12);
		assertEquals("晚上吃饭吗", ((TextView) chat.findViewById(R.id.tv_view_conversation_list_item_content)).getText().toString());
		assertEquals("系统消息\n1\n", texts(system, R.id.tv_view_conversation_list_item_name, R.id.pv_view_conversation_list_item_unread_number));
		chat.findViewById(R.id.rel_view_conversation_list_item_main_area).performClick();
		ChatActivity opened = next(main, ChatActivity.class);
		assertTrue(shown(opened).contains("晚上吃饭吗"));
		// Opening the chat marks its messages read in the chat client.
		assertEquals(0, EMChatManager.getInstance().getConversation(account).getUnreadMsgCount());
		// Deleting the chat row also removes the conversation from the chat client. The system row
		// has to be deleted separately.
		click(chat, R.id.btn_view_conversation_list_item_delete);
		Backend.waitFor(() -> count(conversations) == 1);
		assertEquals(0, EMChatManager.getInstance().getAllConversations().size());
		click(conversation(conversations, 12), R.id.btn_view_conversation_list_item_delete);
		Backend.waitFor(() -> count(conversations) == 0);
	}

	@Test
	public void anotherUsersProfileLeadsToTheirTasksPostsAndFriendship() {
		Store.UserRec me = account("我"), visitor = account("小李");
		synchronized (SERVER.store) {
			// The visitor's task counts and the entry in me.visitors feed the visitors grid and
			// the profile's counters.
			visitor.sendTaskNum = 2;
			visitor.receiveTaskNum = 3;
			me.visitors.add(visitor.uid);
		}
		login(me);
		MyActivityPersonaldata mine = open(MyActivityPersonaldata.class, new Intent(RuntimeEnvironment.getApplication(), MyActivityPersonaldata.class)
				.putExtra("to.user.details.activity.user.id.key", me.uid));
		GridView visitors = (GridView) mine.findViewById(R.id.gridview_personaldata);
		Backend.waitFor(() -> visitors.getAdapter() != null && visitors.getAdapter().getCount() == 1);
		visitors.performItemClick(null, 0, 0);
		MyActivityFriendPersonadata profile = next(mine, MyActivityFriendPersonadata.class);
		Backend.waitFor(() -> shown(profile).contains("小李"));
		// The received count comes before the published count, each followed by a newline as texts
		// joins them.
		assertEquals("3\n2\n", texts(profile.getWindow().getDecorView(), R.id.txt_personaldata_receivingtask_num, R.id.txt_personaldata_mytask_num));
		// Each button starts its own screen, carrying the visitor's uid under that screen's key.
		assertEquals(visitor.uid, startedBy(profile, R.id.lin_personaldata_mytask_btn, PublishedTaskWithFriendsActivity.class)
				.getIntExtra("to.friends.received.or.published.activity.user.id.key", -1));
		assertEquals(visitor.uid, startedBy(profile, R.id.lin_personaldata_receiving_btn, ReceivedTaskWithFriendsActivity.class)
				.getIntExtra("to.friends.received.or.published.activity.user.id.key", -1));
		assertEquals(visitor.uid, startedBy(profile, R.id.lin_personaldata_mydongtai, MyNewsActivity.class).getIntExtra("myNews", -1));

		// from a nearby runner or a post's author: "add friend" unless friends already
		Intent toProfile = new Intent(RuntimeEnvironment.getApplication(), CopyOfCopyOfMyActivityAddFriendPersonadata.class)
				.putExtra("to.user.details.activity.user.id.key", visitor.uid).putExtra("isfriends", false);
		CopyOfCopyOfMyActivityAddFriendPersonadata stranger = open(CopyOfCopyOfMyActivityAddFriendPersonadata.class, toProfile);
		Backend.waitFor(() -> shown(stranger).contains("小李"));
		User asked = (User) startedBy(stranger, R.id.txt_addfriends, SendFriendsRequestActivity.class).getSerializableExtra("to.send.friends.request.user.key");
		assertEquals(visitor.uid, asked.getUserId());
		// After befriending, the same intent with isfriends false hides the add row, so that row
		// follows the loaded friendship rather than the extra.
		befriend(me, visitor);
		CopyOfCopyOfMyActivityAddFriendPersonadata friend = open(CopyOfCopyOfMyActivityAddFriendPersonadata.class, toProfile);
		Backend.waitFor(() -> shown(friend).contains("小李"));
		assertEquals(View.GONE, friend.findViewById(R.id.lin_addfriends).getVisibility());
	}

	@Test
	public void systemMessageDetailsPageAndAreRead() {
		Store.UserRec me = account("我");
		synchronized (SERVER.store) {
			// Eleven notices, one more than the first page of ten holds.
			for (int i = 0; i < 11; i++)
				SERVER.store.addMessage(me.uid, 9, 0, null, null, "通知" + i);
		}
		login(me);
		MainActivity main = messageTab();
		idleFor(200);
		ListView conversations = (ListView) main.findViewById(R.id.lv_fragment_conversation_list);
		Backend.waitFor(() -> count(conversations) == 1);
		View system = conversation(conversations, 12);
		assertEquals("系统消息\n11\n", texts(system, R.id.tv_view_conversation_list_item_name, R.id.pv_view_conversation_list_item_unread_number));
		system.findViewById(R.id.rel_view_conversation_list_item_main_area).performClick();
		ConversationDetailsActivity details = next(main, ConversationDetailsActivity.class);
		idleFor(200);
		ListView messages = (ListView) details.findViewById(R.id.lv_activity_conversation_list);
		// The first page holds 10 items, newest first, so the last notice added tops it. The
		// footer view is not counted.
		Backend.waitFor(() -> messages.getCount() - messages.getFooterViewsCount() == 10);
		assertEquals("通知10", ((LocalConversationMessage) messages.getItemAtPosition(0)).getContent());
		// Scrolling is simulated through the list's own listener. A scroll that reaches the last
		// item, followed by idle, loads the next page with the one remaining notice.
		AbsListView.OnScrollListener scroll = shadowOf(messages).getOnScrollListener(); // the user scrolls to the end
		scroll.onScroll(messages, 1, 10, messages.getCount());
		scroll.onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.waitFor(() -> messages.getCount() - messages.getFooterViewsCount() == 11);
		assertEquals("通知0", ((LocalConversationMessage) messages.getItemAtPosition(10)).getContent());
		details.finish();
		idleFor(2000); // the list's first refresh ends
		((PtrFrameLayout) main.findViewById(R.id.refresh_fragment_message_ptr)).autoRefresh(true); // the user pulls the list down
		idleFor(200);
		// After the pull refresh reloads the list, the system row's unread badge is hidden because
		// the details screen read the messages.
		Backend.waitFor(() -> shown(conversations, 12) && conversation(conversations, 12).findViewById(R.id.pv_view_conversation_list_item_unread_number).getVisibility() == View.GONE);
	}

	@Test
	public void searchAndRequestMistakesAreToldApart() {
		Store.UserRec me = account("我"), other = account("小王");
		login(me);
		SearchFriendsActivity search = open(SearchFriendsActivity.class);
		// A 7-digit number is refused with the input toast.
		type(search, R.id.edit_friends_phone, "1390000");
		click(search, R.id.btn_friends_add);
		assertEquals("手机号码输入有误", toast());
		User user = new User();
		user.setUserId(other.uid);
		Intent toSend = new Intent(RuntimeEnvironment.getApplication(), SendFriendsRequestActivity.class).putExtra("to.send.friends.request.user.key", user);
		// An earlier request from me makes a resend refused. The same intent, retargeted at my own
		// uid, is then refused as adding oneself.
		ask(me, other, "");
		SendFriendsRequestActivity again = open(SendFriendsRequestActivity.class, toSend);
		click(again, R.id.tv_activity_friends_request_send_request);
		Backend.waitFor(() -> "已经发送过好友请求了".equals(toast()));
		user.setUserId(me.uid);
		SendFriendsRequestActivity self = open(SendFriendsRequestActivity.class, toSend.putExtra("to.send.friends.request.user.key", user));
		click(self, R.id.tv_activity_friends_request_send_request);
		Backend.waitFor(() -> "不能添加自己为好友".equals(toast()));
	}

	/** Clicks the view and returns the intent of the activity that it starts. */
	private static Intent startedBy(Activity a, int id, Class<?> expected) {
		click(a, id);
		// getNextStartedActivity takes the intent off the queue, so consecutive calls on the same
		// screen each see their own click.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The conversations that the message list shows below its search header. */
	private static int count(ListView list) {
		// getCount includes header views, so they are subtracted to leave only the conversations.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Whether the message list holds the conversation type now (it reloads on a refresh). */
	private static boolean shown(ListView list, int type) {
		// Scans past the headers over Conversation items. Unlike conversation(), it neither waits
		// nor throws, so it suits polling across a reload.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			if (((Conversation) list.getItemAtPosition(i)).getConversationType() == type) return true;
		return false;
	}

	/** The row of the message list that shows the conversation type (1000 a chat, 12 the system's). */
	private static View conversation(ListView list, int type) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			if (((Conversation) list.getItemAtPosition(i)).getConversationType() == type) return row(list, i);
		throw new AssertionError("no conversation of type " + type);
	}

	private static String texts(View row, int... ids) {
		// Joins each view's text followed by a newline, so a name and badge give a string such as
		// "Lily\n1\n".
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(((TextView) row.findViewById(id)).getText()).append('\n');
		return sb.toString();
	}

	/** A form post to the server stand-in, as another device makes it; the reply text. */
	private static String post(String path, String... kv) {
		String reply = Backend.post(path, kv);
		// A reply that lacks 10000 fails the test at once, with the reply as the message.
		assertTrue(reply, reply.contains("10000"));
		return reply;
	}

	/** A friend request sent from the asker's device. */
	private static void ask(Store.UserRec asker, Store.UserRec to, String note) {
		post("/runners/userFriendAction!friendApply.action", "uid", String.valueOf(asker.uid), "frienduid", String.valueOf(to.uid), "note", note);
	}

	private static void click(View row, int id) {
		// Overload for a view inside a row. Like the activity form, it idles after the click.
		row.findViewById(id).performClick();
		idle();
	}
}
