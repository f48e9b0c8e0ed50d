/*
 * Drives the account screens end to end under Robolectric against PaokeServer. Each test creates
 * or logs in a Store.UserRec, opens an activity, and types and clicks through it. It then checks
 * the server's record under the store lock and the app's current user. Helpers bridge the
 * asynchronous parts: sms waits for the code the server issued to a phone, dialog and ok wait for
 * a given alert and confirm it, roll drags a wheel by whole rows, and back sends a full key press.
 * Each flow chains by next(a, C), which yields the C that screen a started, so the steps must
 * follow the order in which screens open.
 */
package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.ui.activities.CopyOfMyActivityThreeLoginPhone_yes;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.MyActivityLogin;
import com.belmemex.paoke.ui.activities.MyActivityMenuSet;
import com.belmemex.paoke.ui.activities.MyActivityPersonaldata;
import com.belmemex.paoke.ui.activities.MyActivityPersonaldataCompile;
import com.belmemex.paoke.ui.activities.MyActivityRegisterSuccessfully;
import com.belmemex.paoke.ui.activities.MyActivitySetPassWord;
import com.belmemex.paoke.ui.activities.MyActivitySetPhoneOne;
import com.belmemex.paoke.ui.activities.MyActivitySetPhoneTwo;
import com.belmemex.paoke.ui.activities.MyActivitySetZpwdOne;
import com.belmemex.paoke.ui.activities.MyActivityThreeLoginPhone;
import com.belmemex.paoke.ui.activities.SetZhifupwdActivity;
import com.belmemex.paoke.ui.customviews.PickerView;
import com.belmemex.paoke.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.Store;

/**
 * Jobs 8 (profile completion), 9 (Weibo and binding a phone), 11-14. Jobs 7 and 10, register and the
 * QQ login run in ui/LoginScreensTest.
 */
public class AccountJobsTest extends AppTest {
	/**
	 * Taken once when the class loads. Wheel offsets and expected ages are computed from it, so
	 * picking 1990 means rolling THIS_YEAR - 1990 rows and the server's age is expected to be
	 * THIS_YEAR - 1990.
	 */
	private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * Polls until the server has stored a code for the phone, then reads it. Both reads hold the
	 * store lock because the server thread writes smsCodes. Call it only after the code request
	 * was clicked, or the wait never ends.
	 */
	private static String sms(String phone) {
		Backend.waitFor(() -> {
			synchronized (SERVER.store) {
				return SERVER.store.smsCodes.containsKey(phone);
			}
		});
		synchronized (SERVER.store) {
			return SERVER.store.smsCodes.get(phone);
		}
	}

	/** The alert dialog showing message, once it shows. */
	private static AlertDialog dialog(String message) {
		// Only the latest dialog is checked, and only once it is showing with exactly this
		// message. An older dialog or a different prompt therefore keeps the wait going.
		Backend.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(String message) {
		// Presses the positive button, then idles so the activity it starts is recorded before the
		// caller goes on to next().
		dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Drags the wheel by rows (down, to earlier entries, when positive) and lets go. */
	private static void roll(Activity a, int id, int rows) {
		// Each row counts as 36 dp, so at density 1.0 a roll of 3 rows moves the finger from y=100
		// to y=100+3*36=208. A negative count moves it upward. The whole distance is covered in
		// one move, and the finger lifts at the same point.
		View v = a.findViewById(id);
		float y = 100 + rows * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, v.getResources().getDisplayMetrics());
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static long seconds(String day) throws Exception {
		// Midnight of the day in the default time zone, in whole seconds. The server record keeps
		// birthdays as this number in text form, and the tests compare u.birthday against it.
		return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000;
	}

	/** Settings as the drawer opens it, logged in as u; its row rowId pressed. */
	private static MyActivityMenuSet settings(Store.UserRec u, int rowId) {
		login(u);
		MyActivityMenuSet set = open(MyActivityMenuSet.class);
		click(set, rowId);
		return set;
	}

	@Test
	public void completeTheProfileAfterRegistering() throws Exception {
		Store.UserRec u = account("");
		login(u);
		// MyActivityLogin opens it once the new account is logged in
		MyActivityRegisterSuccessfully a = open(MyActivityRegisterSuccessfully.class);
		type(a, R.id.txt_user_nickname, "小跑");
		// This icon's choice ends up as sex 2 on the server record, as asserted below.
		click(a, R.id.img_successfully_nv);
		click(a, R.id.lin_register_succesfully_birthday_btn);
		// The years wheel starts on the current year, so rolling THIS_YEAR - 1990 rows toward
		// earlier entries lands on 1990. The startsWith check below confirms this.
		roll(a, R.id.pickerview_register_successfully_birthday_years, THIS_YEAR - 1990);
		click(a, R.id.txt_register_successfully_birthdayOK);
		String birthday = ((TextView) a.findViewById(R.id.txt_register_successfully_birthday)).getText().toString();
		assertTrue(birthday, birthday.startsWith("1990-"));
		click(a, R.id.btn_succesfull_up);
		// Saving while the account has no pay password raises this prompt, and confirming it moves
		// on to SetZhifupwdActivity.
		ok("支付密码未设置,是否现在去设置?");
		next(a, SetZhifupwdActivity.class);
		// Age is derived from the year alone, so it is THIS_YEAR - 1990 whatever the month and
		// day. The birthday holds the picked day as epoch seconds in text.
		synchronized (SERVER.store) {
			assertEquals("小跑", u.nickname);
			assertEquals(2, u.sex);
			assertEquals(THIS_YEAR - 1990, u.age);
			assertEquals(String.valueOf(seconds(birthday)), u.birthday);
			assertTrue(u.isuserinfo);
		}
		assertEquals("小跑", PaokeApplication.getCurrentUser().getUserName());
	}

	@Test
	public void weiboLoginThenBindAPhone() {
		MyActivityLogin login = open(MyActivityLogin.class);
		click(login, R.id.lin_login_sina);
		// The login screen finishes once the third-party login returns, and the bind screen is
		// started only after that, so next() must wait for it.
		Backend.waitFor(login::isFinishing);
		MyActivityThreeLoginPhone bind = next(login, MyActivityThreeLoginPhone.class);
		type(bind, R.id.three_phone, "13700137009");
		click(bind, R.id.three_btn_yzm);
		type(bind, R.id.three_yzm, sms("13700137009"));
		type(bind, R.id.three_pwsword, "secret9");
		click(bind, R.id.three_btn_bangding);
		// Binding succeeds, but the new account has no profile, so confirming this prompt opens
		// the profile screen.
		ok("信息尚未完善,是否现在去完善?");
		MyActivityRegisterSuccessfully profile = next(bind, MyActivityRegisterSuccessfully.class);
		// back first closes the birthday panel, then leaves the screen
		click(profile, R.id.lin_register_succesfully_birthday_btn);
		back(profile);
		assertEquals(View.GONE, profile.findViewById(R.id.lin_register_successfully_birthday).getVisibility());
		assertFalse(profile.isFinishing());
		back(profile);
		assertTrue(profile.isFinishing());
		Store.UserRec u;
		synchronized (SERVER.store) {
			u = SERVER.store.userByPhone("13700137009");
			assertEquals("sina", u.bindingType);
			assertEquals(Md5Utils.getMD5Str("secret9"), u.password);
			assertEquals(u.uid, PaokeApplication.getCurrentUser().getUserId());
		}
		assertTrue(PaokeApplication.getCurrentUser().getThreeIsPhone());
		// the phone and password now log in to the same account
		PaokeApplication.setUser(null);
		assertEquals(u.uid, login(u).getUserId());
	}

	/** Logs in with QQ or Weibo as a user whose pay password (and profile, if asked) is set, and binds the phone. */
	private static MyActivityThreeLoginPhone bindWithAPayPassword(int platform, boolean profile, String phone) {
		// The first login creates the server record for the third-party account. Its flags are
		// then set directly in the store, and a second login brings them into the app.
		MyActivityLogin first = open(MyActivityLogin.class);
		click(first, platform);
		Backend.waitFor(first::isFinishing);
		synchronized (SERVER.store) {
			Store.UserRec u = SERVER.store.user(PaokeApplication.getCurrentUser().getUserId());
			u.isuserinfo = profile;
			u.isaccount = true;
		}
		MyActivityLogin login = open(MyActivityLogin.class);
		click(login, platform);
		// Both conditions must hold, because the flag written into the store is seen only in the
		// user that this second login returns.
		Backend.waitFor(() -> login.isFinishing() && PaokeApplication.getCurrentUser().isAccount());
		MyActivityThreeLoginPhone bind = next(login, MyActivityThreeLoginPhone.class);
		type(bind, R.id.three_phone, phone);
		click(bind, R.id.three_btn_yzm);
		type(bind, R.id.three_yzm, sms(phone));
		type(bind, R.id.three_pwsword, "secret9");
		click(bind, R.id.three_btn_bangding);
		// Returns right after the bind click. Callers wait for the outcome themselves, since it
		// depends on the profile flag.
		return bind;
	}

	/** With the pay password set, binding a phone (profile complete) and saving the profile each lead home. */
	@Test
	public void aUserWithAPayPasswordGoesHomeAfterBindingOrTheProfile() {
		MyActivityThreeLoginPhone qq = bindWithAPayPassword(R.id.lin_login_QQ, true, "13700137021");
		// With the profile and pay password both set, binding leads straight to MainActivity with
		// no prompt.
		Backend.waitFor(qq::isFinishing);
		next(qq, MainActivity.class);
		MyActivityThreeLoginPhone weibo = bindWithAPayPassword(R.id.lin_login_sina, false, "13700137022");
		// Without a profile, the same bind first asks to complete it, and saving the profile then
		// also lands in MainActivity.
		ok("信息尚未完善,是否现在去完善?");
		MyActivityRegisterSuccessfully profile = next(weibo, MyActivityRegisterSuccessfully.class);
		type(profile, R.id.txt_user_nickname, "小跑");
		click(profile, R.id.lin_register_succesfully_birthday_btn);
		// Confirming the birthday panel without rolling keeps the wheels' initial date.
		click(profile, R.id.txt_register_successfully_birthdayOK);
		click(profile, R.id.btn_succesfull_up);
		Backend.waitFor(profile::isFinishing);
		next(profile, MainActivity.class);
	}

	/**
	 * From settings (pay password) a QQ user with a profile and no phone binds one: a taken number and a wrong
	 * code are refused, the right one binds it and the prompt opens the pay password's setting.
	 */
	@Test
	public void aQqUserBindsAPhoneFromSettings() {
		Store.UserRec other = account("别人");
		MyActivityLogin first = open(MyActivityLogin.class);
		click(first, R.id.lin_login_QQ);
		Backend.waitFor(first::isFinishing);
		synchronized (SERVER.store) { // the profile was completed
			SERVER.store.user(PaokeApplication.getCurrentUser().getUserId()).isuserinfo = true;
		}
		MyActivityLogin login = open(MyActivityLogin.class);
		click(login, R.id.lin_login_QQ);
		// Waits for isUserInfo as well, so the settings screen sees the completed profile rather
		// than the earlier user.
		Backend.waitFor(() -> login.isFinishing() && PaokeApplication.getCurrentUser().isUserInfo());
		MyActivityMenuSet set = open(MyActivityMenuSet.class);
		click(set, R.id.lin_set_zhifupwd);
		MyActivitySetZpwdOne pay = next(set, MyActivitySetZpwdOne.class);
		// The account has no phone, so the pay password screen prompts, and confirming opens the
		// bind screen.
		ok("手机号码尚未设置");
		CopyOfMyActivityThreeLoginPhone_yes bind = next(pay, CopyOfMyActivityThreeLoginPhone_yes.class);
		type(bind, R.id.three_phone, other.phone);
		click(bind, R.id.three_btn_yzm);
		// A number already bound to another account is refused at the code request, so no code is
		// stored for it.
		Backend.waitFor(() -> "号码已被绑定".equals(toast()));
		type(bind, R.id.three_phone, "13700137011");
		click(bind, R.id.three_btn_yzm);
		String code = sms("13700137011");
		// Types whichever of the two fixed codes differs from the issued one, so the code entered
		// is always wrong.
		type(bind, R.id.three_yzm, code.equals("000000") ? "111111" : "000000");
		type(bind, R.id.three_pwsword, "secret9");
		click(bind, R.id.three_btn_bangding);
		Backend.waitFor(() -> "验证码有误".equals(toast()));
		// A wrong code binds nothing: no record owns the number, and the current user has no phone
		// on the server or on the device.
		synchronized (SERVER.store) {
			assertNull(SERVER.store.userByPhone("13700137011"));
			assertNull(SERVER.store.user(PaokeApplication.getCurrentUser().getUserId()).phone);
		}
		assertFalse(PaokeApplication.getCurrentUser().getThreeIsPhone());
		type(bind, R.id.three_yzm, code);
		click(bind, R.id.three_btn_bangding);
		ok("支付密码未设置,是否现在去设置?");
		next(bind, SetZhifupwdActivity.class);
		synchronized (SERVER.store) {
			assertEquals("13700137011", SERVER.store.user(PaokeApplication.getCurrentUser().getUserId()).phone);
		}
	}

	@Test
	public void changeTheLoginPasswordInSettings() {
		Store.UserRec u = account("跑跑");
		MyActivitySetPassWord a = next(settings(u, R.id.lin_set_alter_password), MyActivitySetPassWord.class);
		// account() records are created with secret1 as their password, as the unchanged hash
		// asserted in the next test shows.
		type(a, R.id.edit_setpwd_yuanpwd, "secret1");
		type(a, R.id.edit_setpwd_onepwd, "secret7");
		type(a, R.id.edit_setpwd_twopwd, "secret7");
		click(a, R.id.btn_setpwd);
		Backend.waitFor(() -> "修改密码成功".equals(toast()));
		synchronized (SERVER.store) {
			// The server keeps the MD5 hash of the new password, not the password text.
			assertEquals(Md5Utils.getMD5Str("secret7"), u.password);
		}
	}

	@Test
	public void passwordChangeRefusesAWrongOldOneAMismatchAndAShortOne() {
		Store.UserRec u = account("跑跑");
		MyActivitySetPassWord a = next(settings(u, R.id.lin_set_alter_password), MyActivitySetPassWord.class);
		// Each row holds the old password, the new one, its repeat, and the expected toast. The
		// three cases are a wrong old password, repeats that differ, and a 3-character password
		// below the 6 to 16 range. The same screen is reused, so each case overwrites all three
		// fields.
		String[][] cases = {{"secret2", "secret7", "secret7", "原密码输入有误"},
				{"secret1", "secret7", "secret8", "密码有误,两次输入的密码不一致"},
				{"secret1", "abc", "abc", "密码有误,请输入6-16位密码"}};
		for (String[] c : cases) {
			type(a, R.id.edit_setpwd_yuanpwd, c[0]);
			type(a, R.id.edit_setpwd_onepwd, c[1]);
			type(a, R.id.edit_setpwd_twopwd, c[2]);
			click(a, R.id.btn_setpwd);
			assertEquals(c[3], toast());
		}
		// Gives any request the refused attempts might have sent time to reach the server before
		// the hash is checked as unchanged.
		idleFor(500);
		synchronized (SERVER.store) {
			assertEquals(Md5Utils.getMD5Str("secret1"), u.password);
		}
	}

	@Test
	public void changeThePhoneNumberInSettings() {
		Store.UserRec u = account("跑跑");
		String old = u.phone, fresh = "13600136012";
		MyActivitySetPhoneOne one = next(settings(u, R.id.lin_set_alter_phonenum), MyActivitySetPhoneOne.class);
		// Step one proves ownership of the current number by its code. Step two enters the new
		// number twice and verifies it with a code sent to that number.
		type(one, R.id.edit_setphoneOne, old);
		click(one, R.id.btn_setphone_yzmone);
		type(one, R.id.edit_setphone_YAMone, sms(old));
		click(one, R.id.btn_setphonenumone_next);
		// The second screen starts only after the server accepts the code, so the test waits for
		// it before calling next().
		Backend.waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
		MyActivitySetPhoneTwo two = next(one, MyActivitySetPhoneTwo.class);
		type(two, R.id.edit_setphone_twonum1, fresh);
		type(two, R.id.edit_setphone_twonum2, fresh);
		click(two, R.id.btn_setphone_twoYZM);
		type(two, R.id.edit_setphone_twoYZM, sms(fresh));
		click(two, R.id.btn_setphone_twoXiugai);
		Backend.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		next(two, MainActivity.class);
		synchronized (SERVER.store) {
			assertEquals(fresh, u.phone);
			// The old number is freed: no record is found for it any more.
			assertNull(SERVER.store.userByPhone(old));
		}
		assertEquals(Long.parseLong(fresh), PaokeApplication.getCurrentUser().getPhone()); // a next change starts from it
	}

	@Test
	public void phoneChangeRefusesAnotherNumberAndAWrongCode() {
		Store.UserRec u = account("跑跑"), other = account("别人");
		MyActivitySetPhoneOne one = next(settings(u, R.id.lin_set_alter_phonenum), MyActivitySetPhoneOne.class);
		// A number bound to another account is refused with a toast, and no code is sent.
		type(one, R.id.edit_setphoneOne, other.phone);
		click(one, R.id.btn_setphone_yzmone);
		assertEquals("号码有误,请输入当前账号绑定的手机号", toast());
		type(one, R.id.edit_setphoneOne, u.phone);
		click(one, R.id.btn_setphone_yzmone);
		String code = sms(u.phone);
		type(one, R.id.edit_setphone_YAMone, code.equals("000000") ? "111111" : "000000");
		click(one, R.id.btn_setphonenumone_next);
		Backend.waitFor(() -> "输入的验证码不正确".equals(toast()));
		// A wrong code starts no second step, and the server's oldPhoneOk flag on the record stays
		// false.
		assertNull(shadowOf(one).peekNextStartedActivity());
		synchronized (SERVER.store) {
			assertFalse(u.oldPhoneOk);
		}
	}

	@Test
	public void myProfileFromTheDrawerWithANewAvatar() {
		Store.UserRec u = account("跑跑");
		login(u);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.lin_menu_personaldata_btn);
		MyActivityPersonaldata a = next(main, MyActivityPersonaldata.class);
		// The nickname arrives asynchronously from the server, so the test waits for it before
		// reading the uid line.
		Backend.waitFor(() -> shown(a).contains("跑跑\n"));
		assertTrue(shown(a), shown(a).contains(u.uid + "\n"));
		click(a, R.id.img_personaldata_icon);
		// The first item of the avatar dialog starts an activity for result. Its intent is kept so
		// that a camera-style result can be fed back with a 60x60 bitmap in the data extra.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		idle();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// Toasts are counted before the result. The wait below sees the new toast, and after the
		// backend goes idle exactly one more must have shown.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		Backend.awaitIdle();
		assertEquals("the address is stored once", toasts + 1, ShadowToast.shownToastCount());
		assertEquals("图片修改成功", toast());
		synchronized (SERVER.store) {
			assertTrue(u.headaddress, u.headaddress.startsWith(SERVER.baseUrl()));
			assertEquals(u.headaddress, PaokeApplication.getCurrentUser().getUserIcon());
		}
	}

	@Test
	public void editNicknameSexAndBirthday() throws Exception {
		Store.UserRec u = account("跑跑");
		login(u);
		Intent toProfile = new Intent().putExtra("to.user.details.activity.user.id.key", u.uid);
		MyActivityPersonaldata p = open(MyActivityPersonaldata.class,
				toProfile.setClass(RuntimeEnvironment.getApplication(), MyActivityPersonaldata.class));
		Backend.waitFor(() -> shown(p).contains("跑跑\n"));
		findText(p.getWindow().getDecorView(), "编辑").performClick();
		// Kept so the edit screen's result can later be handed to the profile screen explicitly.
		Intent toEdit = shadowOf(p).peekNextStartedActivityForResult().intent;
		MyActivityPersonaldataCompile a = next(p, MyActivityPersonaldataCompile.class);
		type(a, R.id.edit_personaldata_compile_name, "小飞");
		click(a, R.id.lin_personaldata_complie_sex);
		// One row toward later entries on the sex wheel. This makes the server's sex 2 and the
		// profile's matching label.
		roll(a, R.id.pickerview_personaldata_compile_sex, -1);
		click(a, R.id.txt_personaldata_compile_sexOK);
		click(a, R.id.lin_personaldata_compile_birthday);
		roll(a, R.id.pickerview_personaldata_compile_birthday_years, THIS_YEAR - 1995);
		click(a, R.id.txt_personaldata_compile_birthdayOK);
		String birthday = ((TextView) a.findViewById(R.id.txt_personaldatd_compile_birthday)).getText().toString();
		assertTrue(birthday, birthday.startsWith("1995-"));
		findText(a.getWindow().getDecorView(), "保存").performClick();
		Backend.waitFor(a::isFinishing);
		synchronized (SERVER.store) {
			assertEquals("小飞", u.nickname);
			assertEquals(2, u.sex);
			assertEquals(THIS_YEAR - 1995, u.age);
			assertEquals(String.valueOf(seconds(birthday)), u.birthday);
		}
		// The edit screen's result code and intent are delivered to the profile explicitly, which
		// then shows the new name, sex and age in years.
		shadowOf(p).receiveResult(toEdit, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		String s = shown(p);
		assertTrue(s, s.contains("小飞\n") && s.contains("女\n") && s.contains(THIS_YEAR - 1995 + "岁\n"));
	}

	/** Back closes an open panel, then leaves; the birthday panel reopens on the confirmed month and day. */
	@Test
	public void editPanelsReopenOnTheConfirmedBirthdayAndBackLeaves() throws Exception {
		Store.UserRec u = account("跑跑");
		synchronized (SERVER.store) {
			// Stored as epoch seconds of local midnight, the same form in which the server keeps
			// birthdays.
			u.birthday = String.valueOf(seconds("1990-05-07"));
		}
		login(u);
		MyActivityPersonaldata p = open(MyActivityPersonaldata.class, new Intent(RuntimeEnvironment.getApplication(),
				MyActivityPersonaldata.class).putExtra("to.user.details.activity.user.id.key", u.uid));
		Backend.waitFor(() -> shown(p).contains("跑跑\n"));
		findText(p.getWindow().getDecorView(), "编辑").performClick();
		MyActivityPersonaldataCompile a = next(p, MyActivityPersonaldataCompile.class);
		click(a, R.id.lin_personaldata_compile_birthday);
		// Rolling each wheel by -1 moves one row to later entries, so May 7 becomes June 8, as the
		// assertion after the confirm shows.
		roll(a, R.id.pickerview_personaldata_compile_birthday_months, -1);
		roll(a, R.id.pickerview_personaldata_compile_birthday_days, -1);
		click(a, R.id.txt_personaldata_compile_birthdayOK);
		assertEquals("1990-06-08", ((TextView) a.findViewById(R.id.txt_personaldatd_compile_birthday)).getText().toString());
		click(a, R.id.lin_personaldata_compile_birthday);
		assertEquals("06", ((PickerView<?>) a.findViewById(R.id.pickerview_personaldata_compile_birthday_months)).getCurrentSelected());
		assertEquals("08", ((PickerView<?>) a.findViewById(R.id.pickerview_personaldata_compile_birthday_days)).getCurrentSelected());
		back(a);
		assertEquals(View.GONE, a.findViewById(R.id.lin_personaldatd_compile_pickerview_birthday).getVisibility());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	private static void back(Activity a) {
		// Both halves of the key press are sent because Activity handles back on key up, after
		// tracking the matching key down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void loginRefusesAShortAndAWrongPassword() {
		Store.UserRec u = account("跑跑");
		MyActivityLogin a = open(MyActivityLogin.class);
		type(a, R.id.edit_login_username, u.phone);
		type(a, R.id.edit_login_pwd, "abc");
		click(a, R.id.btn_login_login);
		// A 3-character password gets the format toast.
		assertEquals(a.getString(R.string.pwd_format_error), toast());
		type(a, R.id.edit_login_pwd, "secret2");
		click(a, R.id.btn_login_login);
		// A well-formed but wrong password is answered with the login failure toast, which is
		// awaited. The screen stays open and no user is logged in.
		Backend.waitFor(() -> a.getString(R.string.login_failure).equals(toast()));
		assertFalse(a.isFinishing());
		assertFalse(PaokeApplication.isLogind());
	}
}
