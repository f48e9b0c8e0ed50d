/*
 * Exercises UserController against the device store and the PaokeServer test backend. Users are
 * saved with serializationUserAsync and their results are collected from the Inbox by each call's
 * what code. They are then read back by state, either synchronously or asynchronously. The second
 * test creates a user record on the server under the store's lock, then checks that
 * pushUserInfoTocache delivers its nickname and that an unknown id yields the no-data error code.
 */
package com.belmemex.paoke.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.controller.AccountControllersTest.Inbox;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PaokeServer;
import stubserver.Store;

/** The users kept on the device: saved by state, the last one read back; profiles for the user cache. */
@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {
	private static final PaokeServer SERVER = Backend.SERVER;
	private final Inbox inbox = new Inbox();
	private final UserController controller = new UserController(RuntimeEnvironment.getApplication(), inbox);

	/** no signed-in user of an earlier test is saved into this test's store */
	@Before
	public void signOut() {
		PaokeApplication.setUser(null);
	}

	/**
	 * Builds a user whose password is derived from its uid and whose connectService is true, saves
	 * it under the given what code, and blocks until the inbox reports success. Each result in the
	 * shared inbox is told apart only by its what code, so every call needs its own code.
	 */
	private User save(int uid, int state, int what) {
		User user = new User();
		user.setUserId(uid);
		user.setState(state);
		user.setPassword("md5-" + uid);
		user.setConnectService(true);
		controller.serializationUserAsync(user, what);
		assertTrue(inbox.await(what).isSuccessful);
		return user;
	}

	@Test
	public void lastUserByState() {
		User a = save(7001, 0, 1);
		save(7002, 1, 2);
		// A controller with a null inbox is enough for the synchronous query. Query 2 answers with
		// 7001, saved with state 0, while query 1 below answers with 7002. connectService reads
		// back false even though the saved object still holds true.
		User last = new UserController(RuntimeEnvironment.getApplication(), null).queryLastUserByStateSync(2);
		assertEquals(7001, last.getUserId());
		assertEquals("md5-7001", last.getPassword());
		assertFalse(last.getConnectService());
		assertTrue(a.getConnectService());
		controller.queryLastUserByStateAsync(1, 3);
		assertEquals(7002, ((User) inbox.await(3).obj).getUserId());

		// Moving 7001 to state 1 leaves no user that query 2 answers with, so the async query
		// fails with the no-data code.
		a.setState(1);
		controller.serializationUserAsync(a, 4);
		inbox.await(4);
		controller.queryLastUserByStateAsync(2, 5);
		Response res = inbox.await(5);
		assertFalse(res.isSuccessful);
		assertEquals(BaseController.STATE_CODE_FAILURE_NOT_DATA, res.errorCode);
	}

	@Test
	public void profileForTheCacheOfOtherUsers() {
		Store.UserRec u;
		// The server thread shares this store, so records are created and changed only while
		// holding its lock.
		synchronized (SERVER.store) {
			u = SERVER.store.newUser(null);
			u.nickname = "缓存";
		}
		controller.pushUserInfoTocache(u.uid, 1);
		assertEquals("缓存", ((User) inbox.await(1).obj).getUserName());

		// No user has id -3, so the push reports no data instead of delivering a user.
		controller.pushUserInfoTocache(-3, 2);
		assertEquals(BaseController.STATE_CODE_FAILURE_NOT_DATA, inbox.await(2).errorCode);
	}
}
