/*
 * Drives the bank-card and withdrawal screens under Robolectric against the server reached through
 * Backend.SERVER, after signing in with signIn from TaskPayAndCommentScreensTest. The card test
 * walks the binding screen through the panels it shows in turn (lin_bank_zt_ling, then _three,
 * then _five) and reads the small deposit by reflection from the server's card record to confirm
 * the card. The withdrawal test sets balance, pay password and a confirmed card on the server,
 * goes from the menu screen to the withdraw screen, and checks the balance left. Each step waits
 * with Backend.waitFor, because the views change only once a server reply has come back.
 */
package com.belmemex.paoke.ui;

import static com.belmemex.paoke.ui.TaskPayAndCommentScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.paoke.Backend;
import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.activities.MyActivityMenuWithdraw;
import com.belmemex.paoke.ui.activities.MyActivitySelectBank;
import com.belmemex.paoke.ui.activities.MyActivitySetBankCard;
import com.belmemex.paoke.ui.activities.MyActivityWithdrawMoney;
import com.belmemex.paoke.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;

import stubserver.Store;

/** Binding, confirming and deleting a bank card (from settings), and withdrawing (from the drawer). */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

	/** A field of u's card on the server (WalletApi.Card); the small deposit is only printed on its console. */
	static Field cardField(Object card, String name) throws Exception {
		// getDeclaredField finds only fields declared on the card's own class, not inherited ones.
		// setAccessible lets the tests read and write private fields such as deposit and
		// confirmed.
		Field f = card.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void bindConfirmAndDeleteACard() throws Exception {
		Store.UserRec me = signIn("持卡人");
		MyActivitySetBankCard a = Robolectric.buildActivity(MyActivitySetBankCard.class).setup().get();
		Backend.waitFor(() -> a.findViewById(R.id.lin_bank_zt_ling).isShown());
		a.findViewById(R.id.txt_bankcard_bankname).performClick();
		// The click should have started the bank picker, and this takes the Intent it used off the
		// started-activity queue.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(MyActivitySelectBank.class.getName(), pick.getComponent().getClassName());
		// Hands the screen a result as if MyActivitySelectBank had returned it, with request code
		// 10001 and the chosen bank in BankName, so no picker activity has to run.
		shadowOf(a).receiveResult(pick, 10001, new Intent().putExtra("BankName", "中国银行"));
		((EditText) a.findViewById(R.id.edit_bankcard_cardnum)).setText("6222020200112233");
		((EditText) a.findViewById(R.id.edit_bankcard_username)).setText("张三");
		a.findViewById(R.id.btn_bankcard_bind).performClick();
		Backend.waitFor(() -> a.findViewById(R.id.lin_bank_zt_three).isShown());

		// The server keeps the deposit as an int that is divided by 100.0, so a deposit of 37 is
		// typed as "0.37" and 30 as "0.3".
		Object card = Backend.SERVER.store.cards.get(me.uid);
		((EditText) a.findViewById(R.id.edit_bank_money)).setText(String.valueOf(cardField(card, "deposit").getInt(card) / 100.0));
		a.findViewById(R.id.btn_bankcard_money).performClick();
		Backend.waitFor(() -> a.findViewById(R.id.lin_bank_zt_five).isShown());

		a.findViewById(R.id.btn_bankcard_delete).performClick();
		// Deleting goes through a confirmation dialog, and only its positive button removes the
		// card. The check below proves the server record is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> a.findViewById(R.id.lin_bank_zt_ling).isShown());
		assertFalse(Backend.SERVER.store.cards.containsKey(me.uid));
	}

	@Test
	public void withdrawToTheConfirmedCard() throws Exception {
		Store.UserRec me = signIn("提现人");
		// The server reads these records on its own thread, so they are changed under the store's
		// lock.
		synchronized (Backend.SERVER.store) {
			me.money = 12.5;
			me.isaccount = true;
			me.payPassword = Md5Utils.getMD5Str("123456");
		}
		// Binds the card through the server's HTTP action instead of the screen. Opening and
		// closing the stream is enough to send the request.
		new URL(Backend.SERVER.baseUrl() + "/runners/bankBindingAction!referBankBind.action?bank_num=6222020200112233&bank_name=ICBC&name=Zhang&uid="
				+ me.uid).openStream().close();
		Object card = Backend.SERVER.store.cards.get(me.uid);
		// Marks the card as confirmed directly, so this test skips the deposit step.
		cardField(card, "confirmed").setBoolean(card, true);

		MyActivityMenuWithdraw a = Robolectric.buildActivity(MyActivityMenuWithdraw.class).setup().get();
		TextView balance = (TextView) a.findViewById(R.id.edit_withdraw_money);
		// The balance of 12.5 is expected to be shown with two decimals, as "12.50".
		Backend.waitFor(() -> "12.50".equals(balance.getText().toString()));
		// The check is endsWith, so any text the screen puts before the card number still passes.
		Backend.waitFor(() -> ((TextView) a.findViewById(R.id.edit_withdraw_cardnum)).getText().toString().endsWith("6222020200112233"));
		a.findViewById(R.id.btn_menu_withdraw_next).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyActivityWithdrawMoney.class.getName(), next.getComponent().getClassName());

		MyActivityWithdrawMoney w = Robolectric.buildActivity(MyActivityWithdrawMoney.class, next).setup().get();
		((EditText) w.findViewById(R.id.edit_withdraw_moneyOK)).setText("10");
		w.findViewById(R.id.btn_withdraw_ok).performClick();
		((EditText) w.findViewById(R.id.password_withdraw_zhifu)).setText("123456");
		w.findViewById(R.id.btn_withdraw_zhifu).performClick();
		// The screen finishing is taken as the sign that the withdrawal went through. Only then is
		// the balance checked.
		Backend.waitFor(w::isFinishing);
		// 12.5 minus the 10 withdrawn leaves 2.5. The delta allows for double rounding.
		assertEquals(2.5, me.money, 1e-9);
	}
}
