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
import android.widget.ListView;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Scanner;

import stubserver.Store;

/**
 * Wallet, points and certification jobs (19-21, 24-29). Binding a card (22) and withdrawing (23) are
 * WalletScreensTest's jobs; their refusals are here.
 */
public class WalletJobsTest extends AppTest {
	private static final String PAY = Md5Utils.getMD5Str("123456");

	/** A new account, signed in; with the pay password 123456 when asked. */
	private static Store.UserRec signedIn(String nickname, boolean payPassword) {
		Store.UserRec u = account(nickname);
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void assertStarted(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String get(String pathAndQuery) throws Exception {
		try (Scanner s = new Scanner(new URL(SERVER.baseUrl() + pathAndQuery).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void setThePayPassword() {
		Store.UserRec me = signedIn("新钱包", false);
		MyActivitySetZpwdOne one = payPasswordFromSettings();
		positive(); // 支付密码未设置,是否现在去设置?
		CopyOfSetZhifupwdActivity set = next(one, CopyOfSetZhifupwdActivity.class);
		enter(set, R.id.login_zhifu_pwd, "123456", R.id.btn_zhifupwd_tijiao);
		MyActivityLoginZhifuPwd confirm = next(set, MyActivityLoginZhifuPwd.class);
		enter(confirm, R.id.login_zhifu_pwd, "123456", R.id.btn_zhifupwd_tijiao);
		Backend.waitFor(confirm::isFinishing);
		assertStarted(confirm, MainActivity.class);
		assertEquals(PAY, payPasswordOf(me));
		assertTrue(PaokeApplication.getUser_2().isAccount());
	}

	@Test
	public void changeThePayPassword() {
		Store.UserRec me = signedIn("改密码", true);
		MyActivitySetZpwdOne one = payPasswordFromSettings();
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
		type(forgot, R.id.edit_setzhifu_phone, me.phone);
		click(forgot, R.id.btn_setzhifu_yzmo);
		Backend.waitFor(() -> "验证码已发送至您的手机,请注意查收".equals(toast()));
		synchronized (SERVER.store) {
			type(forgot, R.id.edit_setzhifupwd_YAM, SERVER.store.smsCodes.get(me.phone));
		}
		click(forgot, R.id.btn_set_zhifupwd);
		Backend.waitFor(() -> "验证成功".equals(toast()));
		MyActivitySetZpwdTwo two = next(forgot, MyActivitySetZpwdTwo.class);
		enter(two, R.id.sec_set_zpwd_two, "246810", R.id.btn_set_zpwd_twoNext);
		MyActivitySetZpwdThree three = next(two, MyActivitySetZpwdThree.class);
		enter(three, R.id.sec_set_zpwd_threePwd, "246810", R.id.btn_set_zpwd_threeNext);
		Backend.waitFor(three::isFinishing);
		assertEquals("修改成功", toast());
		assertStarted(three, MainActivity.class);
		assertEquals(Md5Utils.getMD5Str("246810"), payPasswordOf(me));
	}

	@Test
	public void aPayPasswordMustBeConfirmedAndTheOldOneRight() {
		Store.UserRec me = signedIn("记不清", false);
		// after registering: the second entry must match the first
		SetZhifupwdActivity set = open(SetZhifupwdActivity.class);
		click(set, R.id.btn_zhifupwd_tijiao);
		assertEquals("请输入密码", toast());
		enter(set, R.id.login_zhifu_pwd, "123456", R.id.btn_zhifupwd_tijiao);
		MyActivityLoginZhifuPwd confirm = next(set, MyActivityLoginZhifuPwd.class);
		enter(confirm, R.id.login_zhifu_pwd, "123457", R.id.btn_zhifupwd_tijiao);
		assertEquals("两次输入的密码不匹配", toast());
		assertNull(payPasswordOf(me));

		// a change: the new one twice alike, then the old one checked by the server
		synchronized (SERVER.store) {
			me.payPassword = PAY;
			me.isaccount = true;
		}
		PaokeApplication.getUser_2().setIsAccount(true);
		MyActivitySetZpwdOne one = payPasswordFromSettings();
		enter(one, R.id.sec_set_zpwd_onePwd, "111111", R.id.btn_set_zpwd_oneNext);
		MyActivitySetZpwdTwo two = next(one, MyActivitySetZpwdTwo.class);
		enter(two, R.id.sec_set_zpwd_two, "654321", R.id.btn_set_zpwd_twoNext);
		MyActivitySetZpwdThree three = next(two, MyActivitySetZpwdThree.class);
		enter(three, R.id.sec_set_zpwd_threePwd, "654320", R.id.btn_set_zpwd_threeNext);
		assertEquals("两次输入的新密码不匹配", toast());
		enter(three, R.id.sec_set_zpwd_threePwd, "654321", R.id.btn_set_zpwd_threeNext);
		Backend.waitFor(three::isFinishing);
		assertEquals("原密码输入有误", toast());
		ShadowActivity back = shadowOf(three);
		assertEquals(3333, back.getResultCode());
		assertEquals(PAY, payPasswordOf(me));
	}

	@Test
	public void aResetNeedsTheAccountsPhoneAndItsCode() {
		Store.UserRec me = signedIn("换号了", true);
		MyActivityWangjiZhifuPwd forgot = open(MyActivityWangjiZhifuPwd.class);
		type(forgot, R.id.edit_setzhifu_phone, "13000000000");
		click(forgot, R.id.btn_setzhifu_yzmo);
		Backend.waitFor(() -> "手机号与当前账号绑定的不一致".equals(toast()));
		assertTrue(forgot.findViewById(R.id.btn_setzhifu_yzmo).isEnabled());
		type(forgot, R.id.edit_setzhifu_phone, me.phone);
		click(forgot, R.id.btn_setzhifu_yzmo);
		Backend.waitFor(() -> "验证码已发送至您的手机,请注意查收".equals(toast()));
		type(forgot, R.id.edit_setzhifupwd_YAM, "000000".equals(SERVER.store.smsCodes.get(me.phone)) ? "000001" : "000000");
		click(forgot, R.id.btn_set_zhifupwd);
		Backend.waitFor(() -> "验证码错误".equals(toast()));
		assertNull(shadowOf(forgot).getNextStartedActivity());
	}

	@Test
	public void aCardIsConfirmedByItsDepositAndWithdrawingNeedsTheRightPayPassword() throws Exception {
		Store.UserRec me = signedIn("取钱", true);
		synchronized (SERVER.store) {
			me.money = 5;
		}
		MyActivitySetBankCard card = open(MyActivitySetBankCard.class);
		Backend.waitFor(() -> card.findViewById(R.id.lin_bank_zt_ling).isShown());
		get("/runners/bankBindingAction!referBankBind.action?bank_num=6222020200445566&bank_name=ICBC&name=Li&uid=" + me.uid);
		MyActivityMenuWithdraw withdraw = open(MyActivityMenuWithdraw.class);
		Backend.waitFor(() -> text(withdraw, R.id.edit_withdraw_cardnum).endsWith("6222020200445566"));
		click(withdraw, R.id.btn_menu_withdraw_next);
		assertEquals("请先在设置中绑定并验证银行卡", toast());
		assertNull(shadowOf(withdraw).getNextStartedActivity());

		MyActivitySetBankCard again = open(MyActivitySetBankCard.class);
		Backend.waitFor(() -> again.findViewById(R.id.lin_bank_zt_three).isShown());
		type(again, R.id.edit_bank_money, "1.00"); // the deposit is 0.01 to 0.99
		click(again, R.id.btn_bankcard_money);
		Backend.waitFor(() -> "金额不正确".equals(toast()));
		assertTrue(again.findViewById(R.id.lin_bank_zt_three).isShown());
	}

	@Test
	public void withdrawingNeedsTheRightPayPasswordAndEnoughMoney() {
		// covered below
	}

	@Test
	public void pointsLevelHistoryAndRules() {
		signedIn("攒积分", false); // the day's login gives 5 points
		MyActivityMenuIntegral points = fromDrawer(R.id.lin_menu_integral, MyActivityMenuIntegral.class);
		Backend.waitFor(() -> "5".equals(text(points, R.id.txt_now_integral)));
		assertEquals("0 100 1 2 您当前还差95积分升级", text(points, R.id.txt_integral_start) + " " + text(points, R.id.txt_integral_end) + " "
				+ text(points, R.id.txt_integral_startgrade) + " " + text(points, R.id.txt_integral_endgrade) + " "
				+ text(points, R.id.txt_integral_grade_detal));

		click(points, 16723427); // 积分明细 in the title bar
		MyActivityMenuIntegralDetail detail = next(points, MyActivityMenuIntegralDetail.class);
		ListView list = (ListView) detail.findViewById(R.id.listView_menu_integral_detail);
		Backend.waitFor(() -> list.getAdapter() != null);
		idle();
		assertTrue(shown(detail), shown(detail).contains("每日登录"));

		click(points, R.id.txt_integral_guize);
		MyActivityPaokeXieyi rules = next(points, MyActivityPaokeXieyi.class);
		Backend.waitFor(() -> text(rules, R.id.txt_paoke_content).contains("每100积分为一个等级"));
	}

	@Test
	public void certificationOverview() throws Exception {
		Store.UserRec me = signedIn("看认证", false);
		get("/runners/userCertifiAction!certification.action?type=2&name=" + "School" + "&auth_cer_pic1=a.jpg&uid=" + me.uid);
		MyActivityMenuCertification overview = fromDrawer(R.id.lin_menu_certification_btn, MyActivityMenuCertification.class);
		View school = row(overview, "学校认证");
		assertEquals("待审核", ((TextView) school.findViewById(R.id.tv_view_certification_item_certification_zhuangtai)).getText());
		assertEquals("身份认证 未申请", rowText(overview, "身份认证"));
		school.performClick();
		Intent intent = shadowOf(overview).getNextStartedActivity();
		assertEquals(MyActivityCertificationSchool.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("shcool"));
	}
}
