/*
 * Checks two screens against the stub server: deleting a friend from that friend's profile, and
 * showing an organization certification that is already pending. Accounts come from
 * TaskPayAndCommentScreensTest.signIn, and the last call decides the current user. The friend test
 * also logs in to the chat client and always logs out, even when an assertion fails.
 */
package com.belmemex.paoke.ui;

import static com.belmemex.paoke.ui.TaskPayAndCommentScreensTest.signIn;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.activities.MyActivityCertificationOrganization;
import com.belmemex.paoke.ui.activities.MyActivityDeleteFriendPersonadata;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import stubserver.Store;

/** Deleting a friend from the friend's profile, and a pending organization certification shown. */
@RunWith(RobolectricTestRunner.class)
public class MendedScreensTest {

	@Test
	public void deleteAFriendFromTheProfile() {
		// The last signIn makes "我" current. The friendship is written into both records, inside
		// the store's lock.
		Store.UserRec friend = signIn("好友"), me = signIn("我");
		synchronized (Backend.SERVER.store) {
			me.friends.add(friend.uid);
			friend.friends.add(me.uid);
		}
		String account = "easemob" + me.uid;
		// The chat account and password use the same "easemob" plus uid form as the other tests.
		// The empty callbacks work because the next line polls isLoggedIn.
		EMChatManager.getInstance().login(account, account, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		Backend.waitFor(() -> EMChat.getInstance().isLoggedIn());
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyActivityDeleteFriendPersonadata.class)
					.putExtra("to.user.details.activity.user.id.key", friend.uid);
			MyActivityDeleteFriendPersonadata a = Robolectric.buildActivity(MyActivityDeleteFriendPersonadata.class, intent).setup().get();
			// On this screen the view with id txt_addfriends triggers the deletion. Success closes
			// the screen and removes the friend's uid from my record.
			a.findViewById(R.id.txt_addfriends).performClick();
			Backend.waitFor(a::isFinishing);
			assertFalse(me.friends.contains(friend.uid));
		} finally {
			// Logging out in finally keeps the chat client from staying logged in for later tests.
			EMChatManager.getInstance().logout();
		}
	}

	@Test
	public void aPendingOrganizationCertificationIsShown() throws Exception {
		Store.UserRec me = signIn("社团成员");
		// The certification is submitted straight to the server over HTTP before the screen opens,
		// so the screen finds it pending. The URL-encoded name in the query is what the screen
		// should show.
		new URL(Backend.SERVER.baseUrl() + "/runners/userCertifiAction!certification.action?type=4&name=Runners%20Club&auth_cer_pic1=a.jpg&uid="
				+ me.uid).openStream().close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyActivityCertificationOrganization.class).putExtra("org", "2");
		MyActivityCertificationOrganization a = Robolectric.buildActivity(MyActivityCertificationOrganization.class, intent).setup().get();
		EditText name = (EditText) a.findViewById(R.id.edit_organization_organiaztionName);
		// The name arrives asynchronously. A pending certification shows it with the field
		// disabled.
		Backend.waitFor(() -> "Runners Club".equals(name.getText().toString()));
		assertFalse(name.isEnabled());
	}
}
