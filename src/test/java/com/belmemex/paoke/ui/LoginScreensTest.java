/*
 * Exercises the flows of the login screen: phone and password, the empty-phone check, registration
 * with an SMS code, QQ login, and the two-step password reset. Every test starts logged out and
 * opens the screen through openLogin, the way a screen that needs a login would. account seeds the
 * stub server with a user whose password is stored as an MD5 hash. smsCode reads the code the
 * server issued, so a test can type it in the way a person would. Success is seen as the screen
 * finishing, after which the assertions check the current user and the server's store.
 */
package com.belmemex.paoke.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.ui.activities.MyActivityLogin;
import com.belmemex.paoke.ui.activities.MyActivityLoginIsNoPwdOne;
import com.belmemex.paoke.ui.activities.MyActivityLoginIsNoPwdTwo;
import com.belmemex.paoke.ui.activities.MyActivityRegisterSuccessfully;
import com.belmemex.paoke.ui.activities.MyActivityThreeLoginPhone;
import com.belmemex.paoke.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PaokeServer;
import stubserver.Store;

/** The login screen as a screen that needs a login opens it: log in, register, QQ, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
	/**
	 * The stub server shared through Backend; its store is read and written only while holding
	 * SERVER.store's lock.
	 */
	static final PaokeServer SERVER = Backend.SERVER;

	/** Each test starts logged out, once the app's start has restored the last stored user (as AppTest does). */
	@Before
	public void loggedOut() {
		Backend.awaitIdle();
		// Clearing the user before the restore finishes would let the restored user come back
		// afterwards.
		PaokeApplication.setUser(null);
	}

	static MyActivityLogin openLogin() {
		// Every test opens the screen with this extra set to true.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyActivityLogin.class)
				.putExtra("to.login.activity.hold.here.key", true);
		return Robolectric.buildActivity(MyActivityLogin.class, intent).setup().get();
	}

	/**
	 * Sets the text directly, with no key events. The other screen tests reuse it, and an id that
	 * is not an EditText throws ClassCastException.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Store.UserRec account(String phone, String pwd) {
		synchronized (SERVER.store) {
			Store.UserRec u = SERVER.store.newUser(phone);
			// The store keeps the MD5 of the plain password, so a later check compares hashes, as
			// the reset test does.
			u.password = Md5Utils.getMD5Str(pwd);
			u.nickname = "跑跑";
			return u;
		}
	}

	/**
	 * Returns null until the server has issued a code for that phone, which is why callers poll on
	 * it.
	 */
	static String smsCode(String phone) {
		synchronized (SERVER.store) {
			return SERVER.store.smsCodes.get(phone);
		}
	}

	@Test
	public void logInWithPhoneAndPassword() {
		Store.UserRec u = account("13800138001", "secret1");
		MyActivityLogin a = openLogin();
		type(a, R.id.edit_login_username, "13800138001");
		type(a, R.id.edit_login_pwd, "secret1");
		a.findViewById(R.id.btn_login_login).performClick();
		// The login completes asynchronously, and the screen finishing marks success. The server's
		// uid and nickname must then be on the current user.
		Backend.waitFor(a::isFinishing);
		assertEquals(u.uid, PaokeApplication.getCurrentUser().getUserId());
		assertEquals("跑跑", PaokeApplication.getCurrentUser().getUserName());
		assertTrue(PaokeApplication.isLogind());
	}

	@Test
	public void anEmptyPhoneIsRefused() {
		MyActivityLogin a = openLogin();
		type(a, R.id.edit_login_pwd, "secret1");
		a.findViewById(R.id.btn_login_login).performClick();
		// An empty phone is refused locally with a toast, and the screen stays open, so no wait is
		// needed.
		assertEquals(a.getString(R.string.phonenumisNO), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerThenCompleteTheProfile() {
		MyActivityLogin a = openLogin();
		// The registration form is on the same activity; this click switches to it.
		a.findViewById(R.id.lin_login_stratregister).performClick();
		type(a, R.id.edit_register_phone, "13800138002");
		a.findViewById(R.id.btn_register_yzm).performClick();
		// Requesting the code is asynchronous, so the test polls the store until the code exists.
		Backend.waitFor(() -> smsCode("13800138002") != null);
		type(a, R.id.edit_register_yzm, smsCode("13800138002"));
		type(a, R.id.edit_register_pwdOne, "secret2");
		type(a, R.id.edit_register_pwdTwo, "secret2");
		a.findViewById(R.id.btn_register_ok).performClick();
		Backend.waitFor(a::isFinishing);
		// A successful registration closes the screen and opens the success screen. The server
		// keeps the hash of the new password, and the new account becomes the current user.
		assertEquals(MyActivityRegisterSuccessfully.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		synchronized (SERVER.store) {
			Store.UserRec u = SERVER.store.userByPhone("13800138002");
			assertEquals(Md5Utils.getMD5Str("secret2"), u.password);
			assertEquals(u.uid, PaokeApplication.getCurrentUser().getUserId());
		}
	}

	@Test
	public void qqLoginWithoutAPhoneAsksToBindOne() {
		MyActivityLogin a = openLogin();
		a.findViewById(R.id.lin_login_QQ).performClick();
		// QQ login for an account with no phone ends by opening the phone-binding screen. The
		// server records the binding type as "qq" for the user now signed in.
		Backend.waitFor(a::isFinishing);
		assertEquals(MyActivityThreeLoginPhone.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		synchronized (SERVER.store) {
			assertEquals("qq", SERVER.store.user(PaokeApplication.getCurrentUser().getUserId()).bindingType);
		}
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		Store.UserRec u = account("13800138003", "secret3");
		MyActivityLogin a = openLogin();
		a.findViewById(R.id.forget_pwd).performClick();
		// Each step of the reset is its own activity, so the next step is built from the Intent
		// the previous one started.
		MyActivityLoginIsNoPwdOne one = Robolectric.buildActivity(MyActivityLoginIsNoPwdOne.class, shadowOf(a).getNextStartedActivity()).setup().get();
		type(one, R.id.edit_login_isnopwd_phone, "13800138003");
		one.findViewById(R.id.btn_login_isnopwd_next).performClick();
		// The first step finishes only after the server has issued the code, so smsCode is already
		// set when the second step reads it.
		Backend.waitFor(one::isFinishing);
		MyActivityLoginIsNoPwdTwo two = Robolectric.buildActivity(MyActivityLoginIsNoPwdTwo.class, shadowOf(one).getNextStartedActivity()).setup().get();
		type(two, R.id.edit_login_pwd_isno_YZM, smsCode("13800138003"));
		type(two, R.id.edit_login_isnopwd_pwdone, "newpass3");
		type(two, R.id.edit_login_isnopwd_pwdtwo, "newpass3");
		two.findViewById(R.id.btn_loginpwd_isno_uppwd).performClick();
		// The reset counts as done only when the stored hash matches the new password.
		Backend.waitFor(() -> {
			synchronized (SERVER.store) {
				return Md5Utils.getMD5Str("newpass3").equals(u.password);
			}
		});
	}
}
