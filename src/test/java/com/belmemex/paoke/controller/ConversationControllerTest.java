/*
 * Tests ConversationController for friend requests, system-message paging and the conversation
 * records kept per user, plus phone lookups through SearchFriendsConteroller. Each test gets its
 * own controller bound to its own Inbox, and every result is read back by its what code.
 * Server-side data comes from AccountControllersTest.signIn and direct writes to server.store
 * under its lock. Device-side conversations are saved and queried under a fixed uid that no server
 * account needs.
 */
package com.belmemex.paoke.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.AccountControllersTest.Inbox;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.entities.FriendsMessage;
import com.belmemex.paoke.entities.LocalConversationMessage;
import com.belmemex.paoke.entities.NewsConversation;
import com.belmemex.paoke.entities.OSConversation;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import stubserver.PaokeServer;
import stubserver.Store;

/** Friends, system messages and the conversations kept on the device, as their screens get them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationControllerTest {
	/** read per test: JUnitCore initializes the test class outside the sandbox too */
	private final PaokeServer server = Backend.SERVER;
	private final Inbox inbox = new Inbox();
	/**
	 * The controller posts to this test's own inbox, so replies from one test never reach another.
	 */
	private final ConversationController conversations = new ConversationController(RuntimeEnvironment.getApplication(), inbox);

	/**
	 * Fetches one page of details through the URL an OSConversation gives. It checks that the
	 * reply succeeded and echoes the requested page in addtinal.
	 */
	private List<?> details(int uid, int queryCode, int page, int what) {
		conversations.getConversationDetailsList(new OSConversation().getDetailsListURL(), uid, queryCode, page, what);
		Response res = inbox.await(what);
		assertTrue(res.isSuccessful);
		assertEquals(page, res.addtinal);
		return (List<?>) res.obj;
	}

	@Test
	public void aFriendRequestIsSeenAgreedAndAnswered() {
		Store.UserRec asker = AccountControllersTest.signIn(), me = AccountControllersTest.signIn();
		synchronized (server.store) {
			asker.nickname = "小张";
		}
		// The first request succeeds. A second request for the same pair gets 10002, and asking
		// oneself gets 10003.
		conversations.addFriend(asker.uid, me.uid, "我是小张", 1);
		assertTrue(inbox.await(1).isSuccessful);
		conversations.addFriend(asker.uid, me.uid, "再加一次", 2);
		assertEquals(10002, inbox.await(2).errorCode);
		conversations.addFriend(me.uid, me.uid, "", 3);
		assertEquals(10003, inbox.await(3).errorCode);

		// Before any details are read, the unread summary is a single OSConversation, and the
		// stored conversation counts 1 unread.
		conversations.getLocalConversationUnreadNumber(me.uid, 4);
		assertEquals(Collections.singletonList(new OSConversation()), inbox.await(4).obj);
		conversations.queryConversationsByUserIdAsync(me.uid, 5);
		assertEquals(1, ((Conversation) ((List<?>) inbox.await(5).obj).get(0)).getUnReadNumber());

		// Under queryCode 4 the request carries the asker's nickname as title and the note as
		// content. Its operator state is 0 until someone answers.
		FriendsMessage request = (FriendsMessage) details(me.uid, 4, 0, 6).get(0);
		assertEquals("小张", request.getTitle());
		assertEquals("我是小张", request.getContent());
		assertEquals(0, request.getFriendOperatorState());
		// Agreeing sets state 1. Answering the same request again, even to refuse, gets 10002.
		conversations.handleFriendsRequest(true, request, 7);
		assertEquals(1, ((FriendsMessage) inbox.await(7).obj).getFriendOperatorState());
		conversations.handleFriendsRequest(false, request, 8);
		assertEquals(10002, inbox.await(8).errorCode);

		// After the agreement, the asker's friend list holds me, and the asker has a message under
		// queryCode 1 of type 10 and rough type 1.
		conversations.getFriendList(asker.uid, 9);
		assertEquals(me.uid, ((User) ((List<?>) inbox.await(9).obj).get(0)).getUserId());
		LocalConversationMessage answer = (LocalConversationMessage) details(asker.uid, 1, 0, 10).get(0);
		assertEquals(10, answer.getType());
		assertEquals(1, answer.getRoughlyType());

		conversations.getLocalConversationUnreadNumber(me.uid, 11); // the request was read on the list
		assertEquals(0, ((Conversation) ((List<?>) inbox.await(11).obj).get(0)).getUnReadNumber());
	}

	@Test
	public void noFriendsIsAnEmptyList() {
		conversations.getFriendList(AccountControllersTest.signIn().uid, 1);
		Response res = inbox.await(1);
		// With no friends, the code is 10008, but the object is an empty list rather than null.
		assertEquals(10008, res.errorCode);
		assertEquals(Collections.emptyList(), res.obj);
	}

	@Test
	public void systemMessagesPageToTheEnd() {
		Store.UserRec me = AccountControllersTest.signIn();
		synchronized (server.store) {
			// Eleven messages give a first page of 10 and a second page holding only 系统消息0, the
			// first one added.
			for (int i = 0; i < 11; i++)
				server.store.addMessage(me.uid, 9, 0, null, null, "系统消息" + i);
		}
		conversations.getConversationDetailsList(Constent.Urls.GET_USER_CONVERSATION_DETAILS_LIST, me.uid, 4, 0, 1);
		assertEquals(10000, inbox.await(1).errorCode);
		// The inbox keeps the reply, so asking for code 1 again returns the same Response at once.
		assertEquals(10, ((List<?>) inbox.await(1).obj).size());
		List<?> last = details(me.uid, 4, 1, 2);
		assertEquals("系统消息0", ((LocalConversationMessage) last.get(0)).getContent());
		assertEquals(10000, inbox.await(2).errorCode);
		// Page 2 is past the end, yet details still finds a successful reply, here with an empty
		// list.
		assertTrue(details(me.uid, 4, 2, 3).isEmpty());
		assertTrue(details(me.uid, 3, 0, 4).isEmpty()); // no certification messages
	}

	@Test
	public void conversationsKeptOnTheDevice() {
		int uid = 880001;
		assertTrue(conversations.createConversationByType(4) instanceof NewsConversation);
		assertTrue(conversations.createConversationByType(2) instanceof OSConversation);
		// An unknown type gives null rather than a conversation.
		assertNull(conversations.createConversationByType(300));
		Conversation news = conversations.createConversationByType(3);
		news.setUnreadNumber(3);
		conversations.saveConversationRecordAsync(news, uid, 1);
		// The save reply echoes the uid in addtinal.
		assertEquals(uid, inbox.await(1).addtinal);
		Conversation os = new OSConversation();
		conversations.updateConversationAsync(uid, os, 2);
		assertEquals(10008, inbox.await(2).errorCode); // none kept yet
		conversations.saveConversationRecordAsync(os, uid, 3);
		inbox.await(3);
		// The unread count is set to 0 before the update, and the query below reads that 0 back
		// from the stored record.
		news.setUnreadNumber(0);
		conversations.updateConversationAsync(uid, news, 4);
		assertTrue(inbox.await(4).isSuccessful);

		conversations.queryConversationsByUserIdAsync(uid, 5);
		List<?> kept = (List<?>) inbox.await(5).obj;
		assertEquals(2, kept.size());
		// indexOf finds the stored record by equals with the local news object, not by identity.
		assertEquals(0, ((Conversation) kept.get(kept.indexOf(news))).getUnReadNumber());
		// Deleting by type removes only the news record and echoes the type in addtinal. uid + 1
		// has no records and gets an empty list.
		conversations.deleteConversationAsync(uid, NewsConversation.NEWS_CONVERSATION_TYPE, 6);
		assertEquals(NewsConversation.NEWS_CONVERSATION_TYPE, inbox.await(6).addtinal);
		conversations.queryConversationsByUserIdAsync(uid, 7);
		assertEquals(Collections.singletonList(os), inbox.await(7).obj);
		conversations.queryConversationsByUserIdAsync(uid + 1, 8);
		assertEquals(Collections.emptyList(), inbox.await(8).obj);
	}

	@Test
	public void searchByPhone() throws Exception {
		Store.UserRec found = AccountControllersTest.signIn();
		synchronized (server.store) {
			// Building the phone from the uid gives each user its own number; uid 42, for example,
			// gives 13910000042.
			found.phone = "139" + (10000000 + found.uid);
		}
		new SearchFriendsConteroller().getSeaarchFriends(inbox, 1, found.phone, Constent.Urls.SHARECH_FRIENDS_URL);
		Response res = inbox.await(1);
		assertEquals(10000, res.errorCode);
		// The object is the raw JSON array string, whose first element carries the found uid. An
		// unused number gets 10008.
		assertEquals(found.uid, new JSONArray((String) res.obj).getJSONObject(0).getInt("uid"));
		new SearchFriendsConteroller().getSeaarchFriends(inbox, 2, "13000000000", Constent.Urls.SHARECH_FRIENDS_URL);
		assertEquals(10008, inbox.await(2).errorCode);
	}
}
