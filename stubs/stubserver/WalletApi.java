/*
 * STAND-IN part of the backend server stand-in (PaokeServer): pay password, balance, bank card,
 * withdrawal and points endpoints. Paths follow HOST_URL; replies end in {"code":N}.
 *
 * endpoint (Constent.Urls)  | request fields                                  | reply data             | codes
 * GET_LOGIN_ZHIFU_PWD_URL   | uid, account_password (MD5): the first one       | -                      | 10000, 10001 empty, 10002 already set
 * GET_COMPILE_ZHIFU_PWD flag=yz | uid, phone_num                             | -                      | 10000 code sent, 10016 not the account's phone, 10015 3 changes today, 10001
 *            "      flag=zc | uid, phone_num, yzcode [, account_password: set it now] | -                | 10000 code checked (kept for the reset) or used up and the password set, 10004 expired, 10005 wrong code, 10016, 10001
 * COMPILE_ZHIFU_PWD_URL     | uid, account_password (old MD5), newaccountpwd  | -                      | 10000, 20003 wrong old one, 10005 none set, 10016 3 changes today, 10001
 * GET_USER_BALANCE          | uid                                             | {spare_money (fen), isaccount, bankcard (confirmed card)} | 10000, 10009
 * SET_BANLCARD_URL          | uid, bank_num, bank_name, name, bank_address    | {binding_num}          | 10000 (a small deposit, printed on the console, is sent to the card), 10002 a card is bound, 10009
 * SELECT_BANLCARD_URL       | uid                                             | {binding_num, bank_num, bank_name, name, bank_address, confirmed} | 10000, 10008 no card
 * SET_BANK_TIJIAO_MONEY     | binding_num, uid_sum (the deposit in yuan)      | -                      | 10000 card confirmed, 10001 wrong amount, 10008 no such card
 * DELECT_BANK_URL (GET)     | binding_num                                     | -                      | 10000, 10008
 * TIXIAN_MONRY_URL          | uid, wm_num (fen), password (pay MD5)           | {spare_money}          | 10000, 10001 no confirmed card/bad amount, 10002 over balance, 10003 no pay password, 10004 wrong, 10005 3 wrong today
 * GET_INTEGRAL_URL          | uid                                             | {grade_name_first, grade_name_max, grade_integral_first, grade_integral_second, gapintegral, integral} | 10000, 10009
 * GET_INTEGRAL_DETAIL       | uid                                             | {present_integral, present_date, integral_name} each, latest first | 10000, 10009
 * HUOQU_JIFEN_GUIZE         | -                                               | {regulation}           | 10000
 * Grades: one per 100 points, at most 10. addPoints and checkPayPassword serve the other modules too.
 */
package stubserver;

import stubserver.PaokeServer.Req;
import stubserver.Store.UserRec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import static stubserver.AccountApi.map;
import static stubserver.PaokeServer.OK;
import static stubserver.PaokeServer.UNKNOWN;
import static stubserver.PaokeServer.ALREADY;
import static stubserver.PaokeServer.BAD_ARGS;
import static stubserver.PaokeServer.NO_DATA;
import static stubserver.PaokeServer.reply;

/**
 * Serves the wallet endpoints from in-memory Store records: pay passwords are set, reset with an
 * SMS code or changed, with three changes and three wrong tries counted per epoch day; the balance
 * is kept in fen; each user has at most one bank card, confirmed by sending back a random deposit
 * of 1 to 99 fen; withdrawals need a confirmed card; points give one grade per 100, up to 10.
 */
class WalletApi {
	static final int MAX_GRADE = 10;

	static class Card {
		int id, uid, deposit;
		String bankNum, bankName, name, address;
		boolean confirmed;
	}

	static class Points {
		int uid, points;
		long time;
		String name;
	}

	WalletApi(PaokeServer server) {
		final Store s = server.store;
		server.route("/runners/userInfoAction!setAccountPassword.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			String pwd = r.get("account_password", "");
			if (u == null || pwd.isEmpty()) return reply(UNKNOWN);
			if (u.isaccount) return reply(ALREADY);
			setPay(u, pwd);
			return reply(OK);
		});
		server.route("/runners/userInfoAction!updateAccountPassword.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			String phone = r.get("phone_num", "");
			if (u == null) return reply(UNKNOWN);
			if (!phone.equals(u.phone)) return reply(10016);
			if ("yz".equals(r.get("flag"))) return u.payDay == today() && u.payCount >= 3 ? reply(10015) : AccountApi.sendCode(s, phone);
			String code = s.smsCodes.get(phone);
			int c = AccountApi.checkCode(s, phone, r.get("yzcode"));
			if (c != AccountApi.CODE_OK) return reply(c == AccountApi.CODE_EXPIRED ? 10004 : 10005);
			String pwd = r.get("account_password", "");
			if (pwd.isEmpty()) {
				s.smsCodes.put(phone, code); // only checked: the reset sends it again
			} else {
				if (u.isaccount && !countChange(u)) return reply(10016);
				setPay(u, pwd);
			}
			return reply(OK);
		});
		server.route("/runners/userInfoAction!updateAccountPwd.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			String pwd = r.get("newaccountpwd", "");
			if (u == null || pwd.isEmpty()) return reply(UNKNOWN);
			if (!u.isaccount) return reply(10005);
			if (!u.payPassword.equals(r.get("account_password"))) return reply(20003);
			if (!countChange(u)) return reply(10016);
			setPay(u, pwd);
			return reply(OK);
		});
		server.route("/runners/userInfoAction!userAccountMsg.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null) return reply(BAD_ARGS);
			Card c = s.cards.get(u.uid);
			return reply(OK, map("spare_money", Math.round(u.money * 100), "isaccount", u.isaccount, "bankcard", c != null && c.confirmed));
		});
		server.route("/runners/bankBindingAction!referBankBind.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null || r.get("bank_num", "").isEmpty() || r.get("bank_name", "").isEmpty() || r.get("name", "").isEmpty())
				return reply(BAD_ARGS);
			if (s.cards.containsKey(u.uid)) return reply(ALREADY);
			Card c = new Card();
			c.id = s.nextId();
			c.uid = u.uid;
			c.bankNum = r.get("bank_num");
			c.bankName = r.get("bank_name");
			c.name = r.get("name");
			c.address = r.get("bank_address", "");
			c.deposit = ThreadLocalRandom.current().nextInt(1, 100);
			s.cards.put(u.uid, c);
			// No transfer is made: the deposit only appears on the console, so a client confirms
			// the card by reading the amount from the server output.
			System.out.printf("Deposit to card %s (binding %d): %.2f yuan%n", c.bankNum, c.id, c.deposit / 100.0);
			return reply(OK, map("binding_num", c.id));
		});
		server.route("/runners/bankBindingAction!userBankBindingMsg.action", r -> {
			Card c = s.cards.get(r.getInt("uid", -1));
			if (c == null) return reply(NO_DATA);
			return reply(OK, map("binding_num", c.id, "bank_num", c.bankNum, "bank_name", c.bankName, "name", c.name,
					"bank_address", c.address, "confirmed", c.confirmed));
		});
		server.route("/runners/bankBindingAction!confirmIntoMoney.action", r -> {
			Card c = card(s, r);
			if (c == null) return reply(NO_DATA);
			if (Math.round(r.getDouble("uid_sum", -1) * 100) != c.deposit) return reply(UNKNOWN);
			c.confirmed = true;
			return reply(OK);
		});
		server.route("/runners/bankBindingAction!deleteBankNum.action", r -> {
			Card c = card(s, r);
			if (c == null) return reply(NO_DATA);
			s.cards.remove(c.uid);
			return reply(OK);
		});
		server.route("/runners/paySuccessAction!withdrawMoney.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			long fen = r.getInt("wm_num", 0); // whole fen: "1995", not "1995.0"
			if (u == null || fen <= 0) return reply(UNKNOWN);
			int pay = checkPayPassword(u, r.get("password"));
			if (pay != OK) return reply(pay);
			Card c = s.cards.get(u.uid);
			if (c == null || !c.confirmed) return reply(UNKNOWN);
			long balance = Math.round(u.money * 100);
			if (fen > balance) return reply(ALREADY);
			u.money = (balance - fen) / 100.0;
			// Only the balance in the Store changes; nothing is paid out to the card.
			System.out.printf("Withdrawal of %.2f yuan to card %s%n", fen / 100.0, c.bankNum);
			return reply(OK, map("spare_money", balance - fen));
		});
		server.route("/runners/integralAction!userintegral.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null) return reply(BAD_ARGS);
			int first = (u.grade - 1) * 100, second = u.grade * 100;
			return reply(OK, map("grade_name_first", u.grade, "grade_name_max", MAX_GRADE, "grade_integral_first", first,
					"grade_integral_second", second, "gapintegral", Math.max(0, second - u.integral), "integral", u.integral));
		});
		server.route("/runners/integralAction!integraldetail.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null) return reply(BAD_ARGS);
			List<Object> rows = new ArrayList<>();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (Points p : s.points)
				if (p.uid == u.uid) rows.add(0, map("present_integral", p.points, "present_date", f.format(new Date(p.time)), "integral_name", p.name));
			return reply(OK, rows.toArray());
		});
		server.route("/runners/integralAction!integralrule.action", r -> reply(OK, map("regulation",
				"1、用户每日登录+5分\n2、用户分享APP至各社交平台+5分\n3、发布需求+8分\n4、发布动态+3分\n5、跑客抢单成功+8分\n"
						+ "6、分享需求或动态+5分\n7、完成订单并评价+3分\n8、每申请一个认证信息并通过认证+5分\n9、邀请他人注册+5分\n"
						+ "10、用户每100积分为一个等级\n")));
	}

	/** Days since the epoch: the day of the daily counters. */
	static int today() {
		return (int) (System.currentTimeMillis() / 86400000L);
	}

	/** Gives a user points (and the grade that goes with them) and notes them in the history. */
	static void addPoints(Store s, UserRec u, int n, String name) {
		u.integral += n;
		u.grade = Math.min(MAX_GRADE, u.integral / 100 + 1);
		Points p = new Points();
		p.uid = u.uid;
		p.points = n;
		p.name = name;
		p.time = System.currentTimeMillis();
		s.points.add(p);
	}

	/** OK, or 10003 no pay password, 10005 three wrong ones today, 10004 wrong (counted). */
	static int checkPayPassword(UserRec u, String md5) {
		if (!u.isaccount) return 10003;
		if (u.failDay != today()) {
			u.failDay = today();
			u.failCount = 0;
		}
		if (u.failCount >= 3) return 10005;
		if (u.payPassword.equals(md5)) return OK;
		u.failCount++;
		return 10004;
	}

	private static Card card(Store s, Req r) {
		int id = r.getInt("binding_num", -1);
		for (Card c : s.cards.values())
			if (c.id == id) return c;
		return null;
	}

	private static void setPay(UserRec u, String md5) {
		u.payPassword = md5;
		u.isaccount = true;
		u.failCount = 0;
	}

	/** Counts a change of the pay password; false when three were made today. */
	private static boolean countChange(UserRec u) {
		if (u.payDay != today()) {
			u.payDay = today();
			u.payCount = 0;
		}
		return u.payCount++ < 3;
	}
}
