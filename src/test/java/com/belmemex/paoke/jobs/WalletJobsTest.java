/*
 * Runs the wallet, points and certification screens in Robolectric against the stub server. Each
 * test signs in a new account seeded in the shared Store and walks the screens as a user would. It
 * then checks the record the store keeps: the pay password hash, the balance, the card's deposit,
 * the points, or a certification's state. Some steps call the server directly through get(), to
 * bind a card or to submit and review a certification. Screens are chained with next() on each
 * launched activity, so the steps must follow the order in which the app launches them.
 */
package com.belmemex.paoke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmemex.paoke.AppTest;
import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.ui.activities.CopyOfSetZhifupwdActivity;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.MyActivityCertificationIdentiry;
import com.belmemex.paoke.ui.activities.MyActivityCertificationOrganization;
import com.belmemex.paoke.ui.activities.MyActivityCertificationSchool;
import com.belmemex.paoke.ui.activities.MyActivityCertificationWork;
import com.belmemex.paoke.ui.activities.MyActivityLoginZhifuPwd;
import com.belmemex.paoke.ui.activities.MyActivityMenuCertification;
import com.belmemex.paoke.ui.activities.MyActivityMenuIntegral;
import com.belmemex.paoke.ui.activities.MyActivityMenuIntegralDetail;
import com.belmemex.paoke.ui.activities.MyActivityMenuSet;
import com.belmemex.paoke.ui.activities.MyActivityMenuWithdraw;
import com.belmemex.paoke.ui.activities.MyActivityPaokeXieyi;
import com.belmemex.paoke.ui.activities.MyActivitySetBankCard;
import com.belmemex.paoke.ui.activities.MyActivitySetZpwdOne;
import com.belmemex.paoke.ui.activities.MyActivitySetZpwdThree;
import com.belmemex.paoke.ui.activities.MyActivitySetZpwdTwo;
import com.belmemex.paoke.ui.activities.MyActivityWangjiZhifuPwd;
import com.belmemex.paoke.ui.activities.MyActivityWithdrawMoney;
import com.belmemex.paoke.ui.activities.SetZhifupwdActivity;
import com.belmemex.paoke.utils.Md5Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import stubserver.Store;

/**
 * Wallet, points and certification jobs (19-21, 24-29). Binding a card (22) and withdrawing (23) are
 * WalletScreensTest's jobs; their refusals are here.
 */
public class WalletJobsTest extends AppTest {
	/**
	 * The store keeps pay passwords as this MD5 string, so checks against the store compare
	 * hashes, never digits.
	 */
	private static final String PAY = Md5Utils.getMD5Str("123456");

	/** A new account, signed in; with the pay password 123456 when asked. */
	private static Store.UserRec signedIn(String nickname, boolean payPassword) {
		Store.UserRec u = account(nickname);
		// Seeding happens under the store's lock and before login, so the account the app signs
		// into already has the password and the isaccount flag.
		if (payPassword) synchronized (SERVER.store) {
			u.payPassword = PAY;
			u.isaccount = true;
		}
		login(u);
		return u;
	}

	private static String payPasswordOf(Store.UserRec u) {
		synchronized (SERVER.store) {
			return u.payPassword;
		}
	}

	/** Settings → 支付密码. */
	private static MyActivitySetZpwdOne payPasswordFromSettings() {
		MyActivityMenuSet set = open(MyActivityMenuSet.class);
		click(set, R.id.lin_set_zhifupwd);
		return next(set, MyActivitySetZpwdOne.class);
	}

	/** The drawer's entry `item` pressed on the main screen. */
	private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
		MainActivity main = open(MainActivity.class);
		click(main, item);
		return next(main, screen);
	}

	private static void enter(Activity a, int box, String digits, int button) {
		type(a, box, digits);
		click(a, button);
	}

	private static void positive() {
		// This clicks the positive button of the dialog shown last, then runs what the click
		// posted, so it must only be called once that dialog is up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void assertStarted(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// A missing launch compares as null instead of throwing, so the failure names the expected
		// screen.
		assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String get(String pathAndQuery) throws Exception {
		// The \A delimiter matches only at the input's start, so next() returns the whole UTF-8
		// body as one token. An empty body would make next() throw, and try-with-resources closes
		// the stream.
		try (Scanner s = new Scanner(new URL(SERVER.baseUrl() + pathAndQuery).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void setThePayPassword() {
		Store.UserRec me = signedIn("新钱包", false);
		MyActivitySetZpwdOne one = payPasswordFromSettings();
		// With no pay password stored, the settings entry asks first, and accepting opens the set
		// screen.
		positive(); // 支付密码未设置,是否现在去设置?
		CopyOfSetZhifupwdActivity set = next(one, CopyOfSetZhifupwdActivity.class);
		enter(set, R.id.login_zhifu_pwd, "123456", R.id.btn_zhifupwd_tijiao);
		MyActivityLoginZhifuPwd confirm = next(set, MyActivityLoginZhifuPwd.class);
		// The second screen must receive the same digits. It then finishes and launches the main
		// screen.
		enter(confirm, R.id.login_zhifu_pwd, "123456", R.id.btn_zhifupwd_tijiao);
		Backend.waitFor(confirm::isFinishing);
		assertStarted(confirm, MainActivity.class);
		assertEquals(PAY, payPasswordOf(me));
		// The signed-in user held by the app is updated too, not only the store.
		assertTrue(PaokeApplication.getCurrentUser().isAccount());
	}

	@Test
	public void changeThePayPassword() {
		Store.UserRec me = signedIn("改密码", true);
		MyActivitySetZpwdOne one = payPasswordFromSettings();
		// The old password comes first, then the new one twice. The dialog appears only after the
		// server has accepted the change.
		enter(one, R.id.sec_set_zpwd_onePwd, "123456", R.id.btn_set_zpwd_oneNext);
		MyActivitySetZpwdTwo two = next(one, MyActivitySetZpwdTwo.class);
		enter(two, R.id.sec_set_zpwd_two, "654321", R.id.btn_set_zpwd_twoNext);
		MyActivitySetZpwdThree three = next(two, MyActivitySetZpwdThree.class);
		enter(three, R.id.sec_set_zpwd_threePwd, "654321", R.id.btn_set_zpwd_threeNext);
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		positive(); // 支付密码修改成功,是否跳转到主页？
		assertStarted(three, MainActivity.class);
		assertEquals(Md5Utils.getMD5Str("654321"), payPasswordOf(me));
	}

	@Test
	public void resetAForgottenPayPassword() {
		Store.UserRec me = signedIn("忘记了", true);
		MyActivitySetZpwdOne one = payPasswordFromSettings();
		click(one, R.id.txt_set_zpwd_wangji);
		MyActivityWangjiZhifuPwd forgot = next(one, MyActivityWangjiZhifuPwd.class);
		// The phone must be the one bound to the account, as the next test shows.
		type(forgot, R.id.edit_setzhifu_phone, me.phone);
		click(forgot, R.id.btn_setzhifu_yzmo);
		Backend.waitFor(() -> "验证码已发送至您的手机,请注意查收".equals(toast()));
		MyActivitySetZpwdThree three = codeChecked(forgot, me);
		enter(three, R.id.sec_set_zpwd_threePwd, "246810", R.id.btn_set_zpwd_threeNext);
		Backend.waitFor(three::isFinishing);
		// The reset ends on the third screen with its own toast and a launch of the main screen.
		assertEquals("修改成功", toast());
		assertStarted(three, MainActivity.class);
		assertEquals(Md5Utils.getMD5Str("246810"), payPasswordOf(me));
	}

	/** The sent code typed and checked, the new pay password 246810 entered: the reset's last step. */
	private static MyActivitySetZpwdThree codeChecked(MyActivityWangjiZhifuPwd forgot, Store.UserRec me) {
		synchronized (SERVER.store) {
			// The code is read from the store's record for this phone, so no SMS is needed. The
			// typing happens while the lock is held.
			type(forgot, R.id.edit_setzhifupwd_YAM, SERVER.store.smsCodes.get(me.phone));
		}
		click(forgot, R.id.btn_set_zhifupwd);
		Backend.waitFor(() -> "验证成功".equals(toast()));
		MyActivitySetZpwdTwo two = next(forgot, MyActivitySetZpwdTwo.class);
		// 246810 is typed once here, and the caller types it again on the third screen.
		enter(two, R.id.sec_set_zpwd_two, "246810", R.id.btn_set_zpwd_twoNext);
		return next(two, MyActivitySetZpwdThree.class);
	}

	@Test
	public void aPayPasswordMustBeConfirmedAndTheOldOneRight() {
		Store.UserRec me = signedIn("记不清", false);
		// the screen that registering ends on: the second entry must match the first
		SetZhifupwdActivity set = open(SetZhifupwdActivity.class);
		// An empty submission is refused with a toast before any screen is launched.
		click(set, R.id.btn_zhifupwd_tijiao);
		assertEquals("请输入密码", toast());
		enter(set, R.id.login_zhifu_pwd, "123456", R.id.btn_zhifupwd_tijiao);
		MyActivityLoginZhifuPwd confirm = next(set, MyActivityLoginZhifuPwd.class);
		enter(confirm, R.id.login_zhifu_pwd, "123457", R.id.btn_zhifupwd_tijiao);
		assertEquals("两次输入的密码不匹配", toast());
		// A mismatch sends nothing, so the store still has no password.
		assertNull(payPasswordOf(me));
		enter(confirm, R.id.login_zhifu_pwd, "123456", R.id.btn_zhifupwd_tijiao);
		Backend.waitFor(confirm::isFinishing);
		assertEquals(PAY, payPasswordOf(me));

		// a change: the new one twice alike, then the old one checked by the server
		MyActivitySetZpwdOne one = payPasswordFromSettings();
		// 111111 is not the old password, but this first screen moves on anyway. The old password
		// is checked only at the end.
		enter(one, R.id.sec_set_zpwd_onePwd, "111111", R.id.btn_set_zpwd_oneNext);
		MyActivitySetZpwdTwo two = next(one, MyActivitySetZpwdTwo.class);
		enter(two, R.id.sec_set_zpwd_two, "654321", R.id.btn_set_zpwd_twoNext);
		MyActivitySetZpwdThree three = next(two, MyActivitySetZpwdThree.class);
		enter(three, R.id.sec_set_zpwd_threePwd, "654320", R.id.btn_set_zpwd_threeNext);
		// The new-password mismatch is caught before anything reaches the server.
		assertEquals("两次输入的新密码不匹配", toast());
		enter(three, R.id.sec_set_zpwd_threePwd, "654321", R.id.btn_set_zpwd_threeNext);
		Backend.waitFor(three::isFinishing);
		assertEquals("原密码输入有误", toast());
		assertEquals(3333, shadowOf(three).getResultCode()); // back to the first step
		assertEquals(PAY, payPasswordOf(me));
	}

	@Test
	public void aResetNeedsTheAccountsPhoneAndItsCode() {
		Store.UserRec me = signedIn("换号了", true);
		MyActivityWangjiZhifuPwd forgot = open(MyActivityWangjiZhifuPwd.class);
		type(forgot, R.id.edit_setzhifu_phone, "13000000000");
		click(forgot, R.id.btn_setzhifu_yzmo);
		// A refused phone leaves the send button enabled.
		Backend.waitFor(() -> "手机号与当前账号绑定的不一致".equals(toast()));
		assertTrue(forgot.findViewById(R.id.btn_setzhifu_yzmo).isEnabled());
		type(forgot, R.id.edit_setzhifu_phone, me.phone);
		click(forgot, R.id.btn_setzhifu_yzmo);
		Backend.waitFor(() -> "验证码已发送至您的手机,请注意查收".equals(toast()));
		// Since valid codes run from 100000 to 999999, this entry can never match.
		type(forgot, R.id.edit_setzhifupwd_YAM, "000000"); // codes are 100000 to 999999
		click(forgot, R.id.btn_set_zhifupwd);
		Backend.waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code launches nothing.
		assertNull(shadowOf(forgot).getNextStartedActivity());
		// the right code passes the check, and the reset itself sends it again: expired by then, it is refused
		MyActivitySetZpwdThree three = codeChecked(forgot, me);
		synchronized (SERVER.store) {
			// A send time of 0 makes the stored code as old as possible. When the last step sends
			// it again, it is refused as expired and the old password stays.
			SERVER.store.smsTimes.put(me.phone, 0L);
		}
		enter(three, R.id.sec_set_zpwd_threePwd, "246810", R.id.btn_set_zpwd_threeNext);
		Backend.waitFor(() -> "验证码超时".equals(toast()));
		assertEquals(PAY, payPasswordOf(me));
	}

	@Test
	public void aCardMustBeConfirmedAndAWithdrawalNeedsThePayPasswordAndTheMoney() throws Exception {
		Store.UserRec me = signedIn("取钱", true);
		synchronized (SERVER.store) {
			// The balance is set to 5, which later bounds the withdrawals.
			me.money = 5;
		}
		get("/runners/bankBindingAction!referBankBind.action?bank_num=6222020200445566&bank_name=ICBC&name=Li&uid=" + me.uid);
		MyActivityMenuWithdraw withdraw = fromDrawer(R.id.lin_menu_withdraw_btn, MyActivityMenuWithdraw.class);
		// The withdraw screen shows the bound number, but next is refused while the card is
		// unconfirmed.
		Backend.waitFor(() -> text(withdraw, R.id.edit_withdraw_cardnum).endsWith("6222020200445566"));
		click(withdraw, R.id.btn_menu_withdraw_next);
		assertEquals("请先在设置中绑定并验证银行卡", toast());
		assertNull(shadowOf(withdraw).getNextStartedActivity());

		MyActivityMenuSet settings = open(MyActivityMenuSet.class);
		click(settings, R.id.lin_set_bankcard);
		MyActivitySetBankCard card = next(settings, MyActivitySetBankCard.class);
		// Step three is the deposit entry.
		Backend.waitFor(() -> card.findViewById(R.id.lin_bank_zt_three).isShown());
		type(card, R.id.edit_bank_money, "1.00"); // the deposit is 0.01 to 0.99
		click(card, R.id.btn_bankcard_money);
		Backend.waitFor(() -> "金额不正确".equals(toast()));
		// A wrong amount keeps the screen on step three.
		assertTrue(card.findViewById(R.id.lin_bank_zt_three).isShown());
		Object deposit;
		synchronized (SERVER.store) {
			deposit = SERVER.store.cards.get(me.uid);
		}
		// The deposit is read by reflection as whole cents and typed in yuan. For example, 37
		// becomes 0.37.
		Field cents = deposit.getClass().getDeclaredField("deposit"); // only printed on the server's console
		cents.setAccessible(true);
		type(card, R.id.edit_bank_money, String.valueOf(cents.getInt(deposit) / 100.0));
		click(card, R.id.btn_bankcard_money);
		// The right amount moves the card screen to step five.
		Backend.waitFor(() -> card.findViewById(R.id.lin_bank_zt_five).isShown());

		MyActivityMenuWithdraw confirmed = open(MyActivityMenuWithdraw.class);
		// A new withdraw screen must show the 5.00 balance and a card number before next is
		// accepted.
		Backend.waitFor(() -> "5.00".equals(text(confirmed, R.id.edit_withdraw_money)) && text(confirmed, R.id.edit_withdraw_cardnum).length() > 0);
		click(confirmed, R.id.btn_menu_withdraw_next);
		MyActivityWithdrawMoney w = next(confirmed, MyActivityWithdrawMoney.class);
		type(w, R.id.edit_withdraw_moneyOK, "6");
		// After this tap, the later tries use the password box and its button directly.
		click(w, R.id.btn_withdraw_ok);
		enter(w, R.id.password_withdraw_zhifu, "123456", R.id.btn_withdraw_zhifu);
		// 6 is more than the 5.00 balance.
		Backend.waitFor(() -> "支付提现金额超出余额".equals(toast()));
		type(w, R.id.edit_withdraw_moneyOK, "2");
		enter(w, R.id.password_withdraw_zhifu, "654321", R.id.btn_withdraw_zhifu);
		Backend.waitFor(() -> "输入的支付密码不正确".equals(toast()));
		// A wrong password keeps the screen open and leaves the balance at 5.
		assertFalse(w.isFinishing());
		synchronized (SERVER.store) {
			assertEquals(5.0, me.money, 1e-9);
		}
		type(w, R.id.edit_withdraw_moneyOK, ".");
		click(w, R.id.btn_withdraw_ok);
		// A lone dot is not an amount, so the empty-amount toast shows.
		assertEquals("请输入提现金额", toast());
		type(w, R.id.edit_withdraw_moneyOK, "0.29"); // 29 fen, though 0.29 * 100 is 28.999999999999996
		enter(w, R.id.password_withdraw_zhifu, "123456", R.id.btn_withdraw_zhifu);
		Backend.waitFor(() -> "申请提现成功".equals(toast()));
		synchronized (SERVER.store) {
			// 5 − 0.29 = 4.71, which shows exactly 29 fen were taken.
			assertEquals(4.71, me.money, 1e-9);
		}
	}

	@Test
	public void pointsLevelHistoryAndRules() {
		Store.UserRec me = signedIn("攒积分", false); // the day's login gives 5 points
		synchronized (SERVER.store) { // and earlier ones 250, level 3
			me.integral += 250;
			me.grade = 3;
		}
		MyActivityMenuIntegral points = fromDrawer(R.id.lin_menu_integral, MyActivityMenuIntegral.class);
		// 5 for the login plus the seeded 250 gives 255.
		Backend.waitFor(() -> "255".equals(text(points, R.id.txt_now_integral)));
		// Level 3 spans 200 to 300, and 300 − 255 = 45 points remain to level 4.
		assertEquals("200-300 3→4 您当前还差45积分升级", text(points, R.id.txt_integral_start) + "-" + text(points, R.id.txt_integral_end) + " "
				+ text(points, R.id.txt_integral_startgrade) + "→" + text(points, R.id.txt_integral_endgrade) + " "
				+ text(points, R.id.txt_integral_grade_detal));
		ProgressBar bar = (ProgressBar) points.findViewById(R.id.pro_integral_grade);
		// The bar counts within the band: 255 − 200 = 55 of its 100.
		assertEquals("55/100", bar.getProgress() + "/" + bar.getMax());

		click(points, 16723427); // 积分明细, in the title bar
		MyActivityMenuIntegralDetail detail = next(points, MyActivityMenuIntegralDetail.class);
		Backend.waitFor(() -> ((ListView) detail.findViewById(R.id.listView_menu_integral_detail)).getAdapter() != null);
		// The detail list must hold the day's login entry. The shown text doubles as the failure
		// message.
		assertTrue(shown(detail), shown(detail).contains("每日登录"));

		click(points, R.id.txt_integral_guize);
		MyActivityPaokeXieyi rules = next(points, MyActivityPaokeXieyi.class);
		// The rules screen's text is loaded, so it is awaited.
		Backend.waitFor(() -> text(rules, R.id.txt_paoke_content).contains("每100积分为一个等级"));
	}

	/** The overview's row of the certification, or null; its texts are name and state. */
	private static View row(Activity overview, String label) {
		// The certified container is searched first, then the other. The first row whose name
		// matches wins, and the result stays null until the rows exist, so callers poll.
		for (int id : new int[]{R.id.ll_activity_menu_certification_certification_container,
				R.id.ll_activity_menu_certification_un_certification_container}) {
			ViewGroup rows = (ViewGroup) overview.findViewById(id);
			for (int i = 0; i < rows.getChildCount(); i++)
				if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_view_certification_item_certification_name)).getText().toString()))
					return rows.getChildAt(i);
		}
		return null;
	}

	private static String state(View row) {
		return ((TextView) row.findViewById(R.id.tv_view_certification_item_certification_zhuangtai)).getText().toString();
	}

	@Test
	public void certificationOverview() throws Exception {
		Store.UserRec me = signedIn("看认证", false);
		get("/runners/userCertifiAction!certification.action?type=2&name=School&auth_cer_pic1=a.jpg&uid=" + me.uid);
		MyActivityMenuCertification overview = fromDrawer(R.id.lin_menu_certification_btn, MyActivityMenuCertification.class);
		// Waiting for this row waits for the overview to have built its rows.
		Backend.waitFor(() -> row(overview, "组织认证") != null);
		// Nothing is certified yet, so the certified container is empty.
		assertEquals(0, ((ViewGroup) overview.findViewById(R.id.ll_activity_menu_certification_certification_container)).getChildCount());
		assertEquals("未申请 待审核 未申请 未申请", state(row(overview, "身份认证")) + " " + state(row(overview, "学校认证")) + " "
				+ state(row(overview, "工作认证")) + " " + state(row(overview, "组织认证")));
		row(overview, "学校认证").performClick();
		Intent school = shadowOf(overview).getNextStartedActivity();
		assertEquals(MyActivityCertificationSchool.class.getName(), school.getComponent().getClassName());
		// The school screen receives its type as the string "2" under the extra shcool.
		assertEquals("2", school.getStringExtra("shcool"));
	}

	/** Opens the overview and, its row showing `state`, the certification's screen. */
	private static <T extends Activity> T fromOverview(String label, String state, Class<T> screen) {
		MyActivityMenuCertification overview = open(MyActivityMenuCertification.class);
		Backend.waitFor(() -> row(overview, label) != null);
		// The state check makes each call prove that the certification reached the expected stage
		// before its screen opens.
		assertEquals(state, state(row(overview, label)));
		row(overview, label).performClick();
		return next(overview, screen);
	}

	/** Fills the fields (id, text pairs), is refused without the photos, takes one with each photo button and submits. */
	private static void submit(Activity a, int submit, int[] photos, Object... fields) {
		// The fields arrive as alternating id and text, typed in order.
		for (int i = 0; i < fields.length; i += 2)
			type(a, (Integer) fields[i], (String) fields[i + 1]);
		click(a, submit);
		// Submitting before any photo is taken is refused with the certification_isNo toast.
		assertEquals(a.getString(R.string.certification_isNo), toast());
		for (int photo : photos) {
			click(a, photo);
			// Item 0 starts the camera for a result, which is fed back as an 8×8 bitmap in the
			// data extra, so no camera is needed.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
			ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
			shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		}
		click(a, submit);
		// An accepted submission disables the button, which then reads 等待审核.
		Backend.waitFor(() -> !a.findViewById(submit).isEnabled());
		assertEquals("等待审核", text(a, submit));
	}

	/** The platform's review of the user's pending certification of the type. */
	private static void review(Store.UserRec u, int type, boolean pass) throws Exception {
		// The pending entries for this type are read with state=2, and the first entry's auth_id
		// is reviewed with a fixed reason.
		String pending = get("/runners/userInfoAction!myAuthInfo.action?state=2&atid=" + type + "&uid=" + u.uid);
		int id = new JSONArray(pending).getJSONObject(0).getInt("auth_id");
		get("/stub/reviewCertification?id=" + id + "&pass=" + (pass ? 1 : 0) + "&reason=" + URLEncoder.encode("照片不清晰", "UTF-8"));
	}

	/**
	 * One certification from the overview: submitted (pending), refused by the platform (rejected,
	 * with its reason), submitted again from the rejected view, passed. `name` is the first field.
	 */
	private static void certify(String label, int type, Class<? extends Activity> screen, int submit, int again, int[] photos,
			Object... fields) throws Exception {
		Store.UserRec me = signedIn(label, false);
		// fields[0] is the first field's id and fields[1] its text. The loaded screen is
		// recognised by that text appearing.
		int name = (Integer) fields[0];
		submit(fromOverview(label, "未申请", screen), submit, photos, fields);

		// Reopened while pending, the screen fills the fields from the server and disables both
		// the name field and the submit button.
		Activity pending = fromOverview(label, "待审核", screen);
		Backend.waitFor(() -> fields[1].equals(text(pending, name)));
		assertFalse(pending.findViewById(name).isEnabled());
		assertFalse(pending.findViewById(submit).isEnabled());

		// A refusal carries the reason 照片不清晰, which the rejected view must show.
		review(me, type, false);
		Activity rejected = fromOverview(label, "未通过", screen);
		Backend.waitFor(() -> shown(rejected).contains("照片不清晰"));
		// The screen's resubmit button makes it accept a new submission with the same fields and
		// photos.
		click(rejected, again);
		submit(rejected, submit, photos, fields);

		review(me, type, true);
		Activity passed = fromOverview(label, "已通过", screen);
		Backend.waitFor(() -> fields[1].equals(text(passed, name)));
		// Once passed, the submit button is gone.
		assertEquals(View.GONE, passed.findViewById(submit).getVisibility());
	}

	@Test
	public void identityCertification() throws Exception {
		// Type 1 is the atid under which review() looks up this label's pending entry. Identity
		// needs three photos.
		certify("身份认证", 1, MyActivityCertificationIdentiry.class, R.id.btn_identity_tijiao, R.id.btn_identity_chongxintijiao,
				new int[]{R.id.img_identiry_quanshen_btn, R.id.img_identity_zheng_btn, R.id.img_identity_fan_btn},
				R.id.edit_identity_userName, "张三", R.id.edit_identity_number, "11010519491231002X", R.id.edit_identity_city, "北京");
	}

	@Test
	public void schoolCertification() throws Exception {
		// Type 2, one photo, one field.
		certify("学校认证", 2, MyActivityCertificationSchool.class, R.id.btn_school_tijiao, R.id.btn_school_chongxintijiao,
				new int[]{R.id.img_school_btn}, R.id.edit_school_schooName, "北京大学");
	}

	@Test
	public void workCertification() throws Exception {
		// Type 3, one photo, company and job fields.
		certify("工作认证", 3, MyActivityCertificationWork.class, R.id.btn_work_tijiao, R.id.btn_job_chongxintijiao,
				new int[]{R.id.img_work_btn}, R.id.edit_work_companName, "跑客科技", R.id.edit_work_job, "工程师");
	}

	@Test
	public void organizationCertification() throws Exception {
		// Type 4, one photo, one field.
		certify("组织认证", 4, MyActivityCertificationOrganization.class, R.id.btn_organization_tijiao, R.id.btn_org_chongxintijiao,
				new int[]{R.id.img_organization_btn}, R.id.edit_organization_organiaztionName, "跑步俱乐部");
	}
}
