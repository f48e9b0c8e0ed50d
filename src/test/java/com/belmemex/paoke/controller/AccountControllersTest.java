/*
 * Drives the account-related controllers against the PaokeServer held in Backend.SERVER and checks
 * the Response objects they post back. Every controller call gets the shared Inbox handler and a
 * what code. The test then blocks in Inbox.await until a message with that code arrives, so codes
 * must be distinct within a test. Test data is written straight into SERVER.store under its lock,
 * and signIn makes a fresh server account the app's current user. The other controller tests reuse
 * Inbox, SERVER and signIn.
 */
package com.belmemex.paoke.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.entities.WorkCertification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.PaokeServer;
import stubserver.Store;

/** The account controllers against the server stand-in, as their screens get the replies. */
@RunWith(RobolectricTestRunner.class)
public class AccountControllersTest {
	/**
	 * Taken from Backend, so every controller test works against one server and one store.
	 */
	static final PaokeServer SERVER = Backend.SERVER;
	private final Inbox inbox = new Inbox();

	/** Collects the Responses the controllers send, by what. */
	static class Inbox extends Handler {
		/**
		 * Keyed by msg.what, so a later message with the same code replaces the earlier one. This
		 * is why each call in a test gets its own code.
		 */
		final Map<Integer, Response> got = new HashMap<Integer, Response>();

		Inbox() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			got.put(msg.what, (Response) msg.obj);
		}

		Response await(final int what) {
			// An already stored reply satisfies the wait at once, so await can be called twice for
			// the same code, as systemMessagesPageToTheEnd does.
			Backend.waitFor(() -> got.containsKey(what));
			return got.get(what);
		}
	}

	/** A new account on the server, signed in on the app. */
	static Store.UserRec signIn() {
		// Waits for Backend to be idle before touching the store and again after setUser, so
		// nothing started by an earlier step is still running when the caller goes on.
		Backend.awaitIdle();
		Store.UserRec u;
		synchronized (SERVER.store) {
			// newUser gives every call a new uid. The password is set to old-md5, the value
			// loginPasswordChangeNeedsTheOldOne passes as the old password.
			u = SERVER.store.newUser(null);
			u.password = "old-md5";
		}
		User user = new User();
		user.setUserId(u.uid);
		user.setPassword(u.password);
		// Only the uid and password reach the app user, and the controllers that act for the
		// current user read it from PaokeApplication.
		PaokeApplication.setUser(user);
		Backend.awaitIdle();
		return u;
	}

	@Test
	public void personaldataOfAFriendCountsTheVisit() {
		Store.UserRec me = signIn(), friend = signIn();
		synchronized (SERVER.store) {
			friend.nickname = "跑跑";
			friend.money = 12.5;
			friend.friends.add(me.uid);
		}
		// The friend's store money of 12.5 arrives as spare money 1250, a factor of 100. The
		// friend lists me, so isFriend is true.
		new PersonaldataController().personaldataFriendsConteroller(inbox, 1, "" + friend.uid, "" + me.uid, Constent.Urls.PERSONALDATA_URL);
		User user = (User) inbox.await(1).obj;
		assertEquals("跑跑", user.getUserName());
		assertEquals(1250, user.getSpare_money(), 0);
		assertTrue(user.isFriend());
		new PersonaldataController().personaldataConteroller(inbox, 2, "" + friend.uid, Constent.Urls.PERSONALDATA_URL);
		// After the lookups above, the first visitor on the friend's record is me.
		assertEquals(me.uid, ((User) inbox.await(2).obj).getVisitor().get(0).getUserId());

		// A uid of -5 matches no user: the reply is unsuccessful, carries no object and has
		// STATE_CODE_FAILURE_NOT_DATA.
		new PersonaldataController().personaldataConteroller(inbox, 3, "-5", Constent.Urls.PERSONALDATA_URL);
		Response res = inbox.await(3);
		assertFalse(res.isSuccessful);
		assertNull(res.obj);
		assertEquals(BaseController.STATE_CODE_FAILURE_NOT_DATA, res.errorCode);
	}

	@Test
	public void submittedCertificationIsPending() {
		Store.UserRec me = signIn();
		new CertificataionController().workController(inbox, 1, new WorkCertification(me.uid, "公司", "工程师", "http://img"), Constent.Urls.CERTIFICATION_URL);
		// A certification submission answers with the number 10000 as its object.
		assertEquals(10000, inbox.await(1).obj);
		new PanduanCertificationController().panduanCertificaion(inbox, 2, "" + me.uid, Constent.Urls.PANDUANCERTIFICATION_URL);
		Map<?, ?> states = (Map<?, ?>) inbox.await(2).obj;
		// The submitted job certification now reads "2", while identity, never submitted, reads
		// "0".
		assertEquals("2", states.get("job"));
		assertEquals("0", states.get("identity"));

		// A uid of -1 is reported as an argument error, not as a missing-data reply.
		new PanduanCertificationController().panduanCertificaion(inbox, 3, "-1", Constent.Urls.PANDUANCERTIFICATION_URL);
		assertEquals(BaseController.STATE_CODE_FAILURE_ARGUMENTS_EXCEPTION, inbox.await(3).errorCode);
	}

	@Test
	public void integralOfTheCurrentUser() throws Exception {
		Store.UserRec me = signIn();
		synchronized (SERVER.store) {
			me.integral = 250;
			me.grade = 3;
		}
		new getIntegralController().getIntegral(inbox, 1, Constent.Urls.GET_INTEGRAL_URL);
		JSONObject jo = new JSONArray(inbox.await(1).obj.toString()).getJSONObject(0);
		assertEquals(3, jo.getInt("grade_name_first"));
		// With 250 points at grade 3, the server reports a gap of 50. getIntegral passes the reply
		// on as a JSON array string.
		assertEquals(50, jo.getInt("gapintegral"));
		new ShareController().getShare(inbox, 2, Constent.Urls.SHARE_URL);
		inbox.await(2);
		new getIntegralController().getIntegralDetaile(inbox, 3, Constent.Urls.GET_INTEGRAL_DETAIL);
		// After getShare, the first entry of the points details shows 5 points.
		assertEquals(5, new JSONArray(inbox.await(3).obj.toString()).getJSONObject(0).getInt("present_integral"));

		// With no current user, getIntegral still posts the server's reply, and its first element
		// carries code 10009.
		PaokeApplication.setUser(null);
		new getIntegralController().getIntegral(inbox, 4, Constent.Urls.GET_INTEGRAL_URL);
		assertEquals(10009, new JSONArray(inbox.await(4).obj.toString()).getJSONObject(0).getInt("code"));
	}

	@Test
	public void headImageAddressIsStored() {
		Store.UserRec me = signIn();
		new HeadaddressController().complieHeadImg(inbox, 1, "" + me.uid, "http://img/head.png", Constent.Urls.COMPLIE_HEADIMG_URL);
		assertTrue(inbox.await(1).isSuccessful);
		synchronized (SERVER.store) {
			assertEquals("http://img/head.png", me.headaddress);
		}

		// An empty image address fails with STATE_CODE_FAILURE_ARGUMENTS_EXCEPTION.
		new HeadaddressController().complieHeadImg(inbox, 2, "" + me.uid, "", Constent.Urls.COMPLIE_HEADIMG_URL);
		Response res = inbox.await(2);
		assertFalse(res.isSuccessful);
		assertEquals(BaseController.STATE_CODE_FAILURE_ARGUMENTS_EXCEPTION, res.errorCode);
	}

	@Test
	public void loginPasswordChangeNeedsTheOldOne() {
		Store.UserRec me = signIn();
		// A wrong old password gives the string "10001" as the object. Only the next call, with
		// old-md5, changes the stored password.
		new XiugaiPwdController().xiugaiPwd(inbox, 1, "" + me.uid, "wrong-md5", "new-md5", Constent.Urls.XIUGAIPASWORD_URL);
		assertEquals("10001", inbox.await(1).obj);
		new XiugaiPwdController().xiugaiPwd(inbox, 2, "" + me.uid, "old-md5", "new-md5", Constent.Urls.XIUGAIPASWORD_URL);
		assertEquals("10000", inbox.await(2).obj);
		synchronized (SERVER.store) {
			assertEquals("new-md5", me.password);
		}
		// A successful change also updates the password of the current user kept in
		// PaokeApplication.
		assertEquals("new-md5", PaokeApplication.getCurrentUser().getPassword());
	}

	@Test
	public void aRefusedThirdPartyLoginIsReported() {
		Backend.awaitIdle();
		// The third argument is empty here, and the controller reports the server's refusal as an
		// argument error.
		new LoginController(RuntimeEnvironment.getApplication(), inbox).threeLoginJG(1, "QQ用户", "", "qq", "1", "116.3", "39.9", "北京市", Constent.Urls.GET_THREE_LOGIN_URL);
		Response res = inbox.await(1);
		assertFalse(res.isSuccessful);
		assertEquals(BaseController.STATE_CODE_FAILURE_ARGUMENTS_EXCEPTION, res.errorCode);
	}

	@Test
	public void pointsRulesText() throws Exception {
		new PaokeXieyiController().getPaokeXieyi(inbox, 1, Constent.Urls.HUOQU_JIFEN_GUIZE);
		// The rules text comes back as a JSON array string whose regulation field contains 积分.
		assertTrue(new JSONArray(inbox.await(1).obj.toString()).getJSONObject(0).getString("regulation").contains("积分"));

		// A path the server does not serve ends as STATE_CODE_FAILURE_CLIENT_EXCEPTION.
		new PaokeXieyiController().getPaokeXieyi(inbox, 2, Constent.Urls.HOST_URL + "/runners/none.action");
		Response res = inbox.await(2);
		assertFalse(res.isSuccessful);
		assertEquals(BaseController.STATE_CODE_FAILURE_CLIENT_EXCEPTION, res.errorCode);
	}
}
