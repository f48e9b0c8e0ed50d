/*
 * Drives the chat, city-select and QR-scan screens under Robolectric against the stub server
 * shared through Backend. The helpers create users in the server store while holding its lock.
 * signIn makes a user current on the app and logs that user in to the chat client. relay talks to
 * the chat relay over HTTP the way a second device would. Each test builds its screen from an
 * Intent, acts on its views, and then polls with Backend.waitFor until the asynchronous work has
 * landed before asserting. In the chat test, the friend's messages must be queued on the relay
 * before signIn, so the fetch at login brings them in.
 */
package com.belmemex.paoke.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.activities.ChatActivity;
import com.belmemex.paoke.ui.activities.CitySelectActivity;
import com.belmemex.paoke.ui.activities.CopyOfCopyOfMyActivityAddFriendPersonadata;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.zxing.CaptureActivity;
import com.zxing.GenerateQrActivity;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.stream.Collectors;

import stubserver.PaokeServer;
import stubserver.Store;

/** Chatting with a friend, choosing the work city, scanning a QR card. */
@RunWith(RobolectricTestRunner.class)
public class ChatCityScanScreensTest {
	/**
	 * The stub server that every helper reads and writes; its store is guarded by synchronizing on
	 * SERVER.store.
	 */
	static final PaokeServer SERVER = Backend.SERVER;

	/**
	 * The record is created and named inside the store's lock, so server threads never see a user
	 * without its nickname.
	 */
	static Store.UserRec newUser(String nickname) {
		synchronized (SERVER.store) {
			Store.UserRec u = SERVER.store.newUser(null);
			u.nickname = nickname;
			return u;
		}
	}

	/** u signed in on the app and on the chat service. */
	static void signIn(Store.UserRec u) {
		// Only the user id is set. awaitIdle lets the work started by setUser finish before the
		// chat login begins.
		User user = new User();
		user.setUserId(u.uid);
		PaokeApplication.setUser(user);
		Backend.awaitIdle();
		// The chat account and password are both "easemob" plus the uid, the same form the relay
		// calls use. The callbacks are empty because the next line polls isLoggedIn instead.
		EMChatManager.getInstance().login("easemob" + u.uid, "easemob" + u.uid, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Backend.waitFor(() -> EMChat.getInstance().isLoggedIn());
	}

	/** A call to the chat relay as another device would make it. */
	static JSONArray relay(String path, String... kv) {
		// Backend.post returns the body as text, which is parsed as a JSON array. A body that is
		// not an array fails the test as an AssertionError, not as a checked exception.
		try {
			return new JSONArray(Backend.post(path, kv));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void chatSendsAndShowsTheAnswer() throws Exception {
		Store.UserRec me = newUser("我"), friend = newUser("小李");
		// The friend's chat id serves both as the key of the conversation on my side and as the
		// relay login for the friend.
		String account = "easemob" + friend.uid;
		// The token from the first element of the login reply must accompany every later send and
		// fetch for this account.
		String token = relay("/chat/login", "user", account, "password", account).getJSONObject(0).getString("token");
		// two messages wait for me: signing in brings both in one fetch
		relay("/chat/send", "user", account, "token", token, "to", "easemob" + me.uid, "msgid", "hello-1", "type", "TXT", "body", "你好");
		relay("/chat/send", "user", account, "token", token, "to", "easemob" + me.uid, "msgid", "hello-2", "type", "TXT", "body", "在吗?");
		signIn(me);
		// Both queued messages must be in the conversation before the broadcasts are checked.
		Backend.waitFor(() -> EMChatManager.getInstance().getConversation(account).getAllMessages().size() == 2);
		String action = EMChatManager.getInstance().getNewMessageBroadcastAction(); // each message of the fetch is announced
		// The msgid extras of the new-message broadcasts must equal exactly hello-1 then hello-2,
		// so a missing, duplicated or reordered announcement fails.
		Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
				.map(i -> i.getStringExtra("msgid")).collect(Collectors.toList()).equals(Arrays.asList("hello-1", "hello-2")));
		User f = new User();
		f.setUserId(friend.uid);
		f.setUserName("小李");
		// The friend goes in as a User extra under the key the chat screen reads. setup() takes
		// the screen through create, start and resume, so the list already holds the 2 messages.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("to.chat.activity.user.key", f);
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_activity_chat_messages);
		assertEquals(2, list.getAdapter().getCount());
		// type is LoginScreensTest's helper. Sending adds the message to the list at once, taking
		// the count from 2 to 3 without a server round trip.
		LoginScreensTest.type(a, R.id.edit_activity_chat_content, "在");
		a.findViewById(R.id.btn_activity_chat_send).performClick();
		assertEquals(3, list.getAdapter().getCount());

		// Polls the friend's fetch until the reply has two elements. The body just typed is then
		// read from the first object of the first element.
		Backend.waitFor(() -> relay("/chat/fetch", "user", account, "token", token, "after", "0").length() == 2);
		assertEquals("在", relay("/chat/fetch", "user", account, "token", token, "after", "0").getJSONArray(0).getJSONObject(0).getString("body"));
		// The friend's answer must reach the open screen on its own, taking the count from 3 to 4.
		relay("/chat/send", "user", account, "token", token, "to", "easemob" + me.uid, "msgid", "answer-1", "type", "TXT", "body", "好的");
		Backend.waitFor(() -> list.getAdapter().getCount() == 4);
		// With the chat screen open, the incoming answer is expected to count as read, leaving no
		// unread messages.
		assertEquals(0, EMChatManager.getInstance().getConversation(account).getUnreadMsgCount());
	}

	@Test
	public void chosenCityBecomesTheWorkCity() {
		// This extra passes the currently selected city into the screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitySelectActivity.class)
				.putExtra("home.to.city.selected.activity.city.key", "北京市");
		CitySelectActivity a = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
		// The search text filters the list down to exactly one row.
		LoginScreensTest.type(a, R.id.edit_view_city_select_list_item_search, "广东");
		ListView list = (ListView) a.findViewById(R.id.lv_activity_city_select_list);
		assertEquals(1, list.getAdapter().getCount());
		// A null view and id 0 are enough for performItemClick to fire the item listener for
		// position 0.
		list.performItemClick(null, 0, 0);
		// Choosing the row stores it as the work city, marks it as not automatic, and closes the
		// screen.
		assertEquals("广东省", PaokeApplication.getWorkCity().city.getName());
		assertFalse(PaokeApplication.getWorkCity().isAutoCity);
		assertTrue(a.isFinishing());
	}

	@Test
	public void scanningACardOpensThatProfile() throws Exception {
		signIn(newUser("我"));
		// The string to encode only has to be present; the scan path never reads it.
		Intent toQr = new Intent(RuntimeEnvironment.getApplication(), GenerateQrActivity.class)
				.putExtra(GenerateQrActivity.GENERATE_STRING_KEY, "card");
		GenerateQrActivity qr = Robolectric.buildActivity(GenerateQrActivity.class, toQr).setup().get();
		// The scan button starts CaptureActivity for a result. Robolectric does not launch started
		// activities, so the test takes the Intent from the shadow and builds the capture screen
		// itself.
		qr.findViewById(R.id.qr_scan).performClick();
		Intent toCapture = shadowOf(qr).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture).setup().get();
		ShadowActivity shadowCapture = shadowOf(capture);
		// The capture screen asks for a still picture through ACTION_IMAGE_CAPTURE, and the test
		// answers that request itself.
		Intent camera = shadowCapture.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The reply is shaped like an image-capture result, with a 240-pixel QR bitmap in the
		// "data" extra. The bitmap encodes the profile format filled with id 4321.
		Intent picture = new Intent().putExtra("data", EncodingHandler.createQRCode(String.format(Constent.QR.VIEW_PERSON_DATA, "4321"), 240));
		shadowCapture.receiveResult(camera, Activity.RESULT_OK, picture);
		// The decode can finish later than the delivery of the result, so the test polls until the
		// capture screen closes.
		Backend.waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowCapture.getResultCode());
		// The capture result is handed back to the QR screen by hand, as the system would. The
		// screen should then open the profile for the id parsed from the code.
		shadowOf(qr).receiveResult(toCapture, shadowCapture.getResultCode(), shadowCapture.getResultIntent());
		Intent profile = shadowOf(qr).getNextStartedActivity();
		assertEquals(CopyOfCopyOfMyActivityAddFriendPersonadata.class.getName(), profile.getComponent().getClassName());
		// The default of -1 makes a missing extra fail on its own value instead of matching.
		assertEquals(4321, profile.getIntExtra("to.user.details.activity.user.id.key", -1));
	}
}
