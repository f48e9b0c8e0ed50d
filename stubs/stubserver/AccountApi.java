/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the accounts endpoints.
 * Paths follow HOST_URL; replies end in {"code":N}; "user" below is the profile object of profile().
 *
 * endpoint (Constent.Urls)  | request fields                                   | reply data            | codes
 * REGISTER_URL = HUOQU_YAM_URL, flag=yz | phonenum                         | -                     | 10000 code sent (console), 10001 phone registered, 10009
 *            "      flag=zc | phonenum, yzcode, password (MD5), uid (unused)   | {uid}                 | 10000, 10001 phone registered, 10002 wrong code, 10003 code expired, 10009
 * LOGIN_URL                 | phonenum, password (MD5), jpushtag              | user                  | 10000, 10005 ok but no pay password yet, 10001 wrong phone/password
 * GET_THREE_LOGIN_URL       | nick_name, openidString, binding_type, sex, lng, lat, city, jpushtag | {isnew}, user (+isphone) | 10000, 10009
 * GET_THREE_PHONE_URL flag=yz | phonenum                                     | -                     | 10000 code sent, 10001 phone taken
 *            "        flag=zc | phonenum, yzcode, password (MD5), uid           | -                     | 10000 bound, 10001 phone taken, 10002 wrong code, 10003 expired, 10009
 * GER_ZHUCE_XINXI_URL       | uid, nickname, birthday (s), age, sex           | -                     | 10000 (isuserinfo), 10009
 * PERSONALDATA_URL          | uid, myuid (viewer, optional: a visit)          | user + isfriend, visitor [{uid, nickname, headaddress, sex, age}] | 10000, 10008 no such user
 * COMPILEPERSONAL_URL       | uid, nickname, sex, birthday (s), age           | -                     | 10000, 10009
 * COMPLIE_HEADIMG_URL       | uid, headaddress                                | -                     | 10000, 10009
 * UPDATE_LOCATION_URL       | uid, lat, lng, city                             | -                     | 10000, 10009
 * XIUGAIPASWORD_URL         | uid, password (old MD5), newpassword (MD5)      | -                     | 10000, 10001 wrong old password, 10009
 * LOGINPWD_ISNO_URL flag=yz | phonenum                                        | -                     | 10000 code sent, 10001 no such account
 *            "      flag=xg | phonenum, yzcode, password (MD5)                | -                     | 10000, 10001, 10004 code expired, 10005 wrong code
 * COMPILE_SET_PHONE_URL flag=oldpnumyz | phonenum (the old one)               | -                     | 10000 code sent, 10001 no such account
 *            "    flag=nextstep | phonenum, yzcode                            | -                     | 10000 old phone checked, 10001, 10004, 10005
 *            "    flag=newpnumyz | phonenum (the new one)                     | -                     | 10000 code sent, 10003 number taken
 *            "    flag=xg  | phonenum, yzcode, uid                            | -                     | 10000 changed, 10001 old phone not checked, 10003, 10004, 10005
 * user = {uid, phonenum, nickname, realname, headaddress, sex (0/1 m/2 f), age, birthday (s), grade, integral,
 *         spare_money (fen), regip, lastloginip, regdate, lastlogindate (s), isuserinfo, isaccount (pay password set),
 *         isuserauth (identity passed), isphone, city, lat, lng, sendtasknum, receivetasknum}
 * SMS codes are printed on the console and last 10 minutes; a used code is gone. Login gives 5 points once a day.
 */
package stubserver;

import stubserver.PaokeServer.Req;
import stubserver.Store.UserRec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.PaokeServer.OK;
import static stubserver.PaokeServer.UNKNOWN;
import static stubserver.PaokeServer.BAD_ARGS;
import static stubserver.PaokeServer.NO_DATA;
import static stubserver.PaokeServer.reply;

class AccountApi {
	static final long CODE_LIFE = 10 * 60 * 1000;
	static final int CODE_OK = 0, CODE_EXPIRED = 1, CODE_WRONG = 2;

	AccountApi(PaokeServer server) {
		final Store s = server.store;
		server.route("/runners/registerAction!register.action", r -> {
			String phone = r.get("phonenum", "");
			if (phone.isEmpty()) return reply(BAD_ARGS);
			if (s.userByPhone(phone) != null) return reply(UNKNOWN);
			if ("yz".equals(r.get("flag"))) return sendCode(s, phone);
			if (r.get("password", "").isEmpty()) return reply(BAD_ARGS);
			int c = checkCode(s, phone, r.get("yzcode"));
			if (c != CODE_OK) return reply(c == CODE_EXPIRED ? 10003 : 10002);
			UserRec u = s.newUser(phone);
			u.password = r.get("password");
			return reply(OK, map("uid", u.uid));
		});
		server.route("/runners/userLoginAction!login.action", r -> {
			UserRec u = s.userByPhone(r.get("phonenum"));
			if (u == null || u.password == null || !u.password.equals(r.get("password"))) return reply(UNKNOWN);
			u.jpushtag = r.get("jpushtag", "");
			dailyLogin(s, u);
			return reply(u.isaccount ? OK : 10005, profile(s, u));
		});
		server.route("/runners/threeBindingAction!threeBinding.action", r -> {
			String openid = r.get("openidString", ""), type = r.get("binding_type", "");
			if (openid.isEmpty()) return reply(BAD_ARGS);
			UserRec u = null;
			for (UserRec x : s.users.values())
				if (openid.equals(x.openid) && type.equals(x.bindingType)) u = x;
			boolean isNew = u == null;
			if (isNew) {
				u = s.newUser(null);
				u.openid = openid;
				u.bindingType = type;
				u.nickname = r.get("nick_name", "");
				String sex = r.get("sex", "");
				u.sex = sex.matches("[12]") ? Integer.parseInt(sex) : "男".equals(sex) || "m".equals(sex) ? 1 : "女".equals(sex) || "f".equals(sex) ? 2 : 0;
			}
			u.jpushtag = r.get("jpushtag", "");
			locate(u, r);
			dailyLogin(s, u);
			return reply(OK, map("isnew", isNew), profile(s, u));
		});
		server.route("/runners/threeBindingAction!bindingNumberinfo.action", r -> {
			String phone = r.get("phonenum", "");
			if (phone.isEmpty()) return reply(BAD_ARGS);
			if (s.userByPhone(phone) != null) return reply(UNKNOWN);
			if ("yz".equals(r.get("flag"))) return sendCode(s, phone);
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null || r.get("password", "").isEmpty()) return reply(BAD_ARGS);
			int c = checkCode(s, phone, r.get("yzcode"));
			if (c != CODE_OK) return reply(c == CODE_EXPIRED ? 10003 : 10002);
			u.phone = phone;
			u.password = r.get("password");
			return reply(OK);
		});
		server.route("/runners/threeBindingAction!preferUserinfo.action", r -> editProfile(s, r));
		server.route("/runners/userInfoAction!UpdateUserinfo.action", r -> editProfile(s, r));
		server.route("/runners/userInfoAction!getHomePageUserInfo.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null) return reply(NO_DATA);
			int me = r.getInt("myuid", -1);
			if (me != u.uid && s.user(me) != null) {
				u.visitors.remove(Integer.valueOf(me));
				u.visitors.add(0, me);
				if (u.visitors.size() > 20) u.visitors.remove(20);
			}
			List<Object> visitors = new ArrayList<>();
			for (int v : u.visitors) {
				UserRec x = s.user(v);
				visitors.add(map("uid", x.uid, "nickname", x.nickname, "headaddress", x.headaddress, "sex", x.sex, "age", x.age));
			}
			Map<String, Object> p = profile(s, u);
			p.put("isfriend", u.friends.contains(me));
			p.put("visitor", visitors);
			return reply(OK, p);
		});
		server.route("/runners/userInfoAction!updatHeadaddress.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null || r.get("headaddress", "").isEmpty()) return reply(BAD_ARGS);
			u.headaddress = r.get("headaddress");
			return reply(OK);
		});
		server.route("/runners/userInfoAction!updateLngLat.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null || !locate(u, r)) return reply(BAD_ARGS);
			return reply(OK);
		});
		server.route("/runners/userInfoAction!updatePassword.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			if (u == null || r.get("newpassword", "").isEmpty()) return reply(BAD_ARGS);
			if (u.password == null || !u.password.equals(r.get("password"))) return reply(UNKNOWN);
			u.password = r.get("newpassword");
			return reply(OK);
		});
		server.route("/runners/userInfoAction!forgetPassword.action", r -> {
			String phone = r.get("phonenum", "");
			UserRec u = s.userByPhone(phone);
			if (u == null) return reply(UNKNOWN);
			if ("yz".equals(r.get("flag"))) return sendCode(s, phone);
			if (r.get("password", "").isEmpty()) return reply(UNKNOWN);
			int c = checkCode(s, phone, r.get("yzcode"));
			if (c != CODE_OK) return reply(c == CODE_EXPIRED ? 10004 : 10005);
			u.password = r.get("password");
			return reply(OK);
		});
		server.route("/runners/userInfoAction!updatePhoneNum.action", r -> {
			String phone = r.get("phonenum", ""), flag = r.get("flag", "");
			if (phone.isEmpty()) return reply(UNKNOWN);
			UserRec owner = s.userByPhone(phone);
			if ("newpnumyz".equals(flag)) return owner != null ? reply(10003) : sendCode(s, phone);
			if ("oldpnumyz".equals(flag)) return owner == null ? reply(UNKNOWN) : sendCode(s, phone);
			UserRec u = "nextstep".equals(flag) ? owner : s.user(r.getInt("uid", -1));
			if (u == null || "xg".equals(flag) && !u.oldPhoneOk) return reply(UNKNOWN);
			if ("xg".equals(flag) && owner != null) return reply(10003);
			int c = checkCode(s, phone, r.get("yzcode"));
			if (c != CODE_OK) return reply(c == CODE_EXPIRED ? 10004 : 10005);
			if ("nextstep".equals(flag)) {
				u.oldPhoneOk = true;
			} else {
				u.phone = phone;
				u.oldPhoneOk = false;
			}
			return reply(OK);
		});
	}

	/** The profile object of login and PERSONALDATA_URL (see the table). */
	static Map<String, Object> profile(Store s, UserRec u) {
		return map("uid", u.uid, "phonenum", u.phone == null ? "" : u.phone, "nickname", u.nickname, "realname", u.realname,
				"headaddress", u.headaddress, "sex", u.sex, "age", u.age, "birthday", u.birthday, "grade", u.grade,
				"integral", u.integral, "spare_money", Math.round(u.money * 100), "regip", u.regip, "lastloginip", u.lastloginip,
				"regdate", u.regdate, "lastlogindate", u.lastlogindate, "isuserinfo", u.isuserinfo, "isaccount", u.isaccount,
				"isuserauth", CertApi.state(s, u.uid, 1) == 3, "isphone", u.phone != null, "city", u.city, "lat", u.lat,
				"lng", u.lng, "sendtasknum", u.sendTaskNum, "receivetasknum", u.receiveTaskNum);
	}

	private static Object editProfile(Store s, Req r) {
		UserRec u = s.user(r.getInt("uid", -1));
		if (u == null || r.get("nickname", "").trim().isEmpty()) return reply(BAD_ARGS);
		u.nickname = r.get("nickname").trim();
		u.sex = r.getInt("sex", u.sex);
		u.age = r.getInt("age", u.age);
		u.birthday = r.get("birthday", u.birthday);
		u.isuserinfo = true;
		return reply(OK);
	}

	private static boolean locate(UserRec u, Req r) {
		double lat = r.getDouble("lat", Double.NaN), lng = r.getDouble("lng", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) return false;
		u.lat = lat;
		u.lng = lng;
		u.city = r.get("city", u.city);
		return true;
	}

	private static void dailyLogin(Store s, UserRec u) {
		u.lastlogindate = System.currentTimeMillis() / 1000;
		if (u.loginPointsDay != WalletApi.today()) {
			u.loginPointsDay = WalletApi.today();
			WalletApi.addPoints(s, u, 5, "每日登录");
		}
	}

	/** Sends (prints) a code to the phone and notes when. */
	static Object sendCode(Store s, String phone) {
		s.sendSmsCode(phone);
		s.smsTimes.put(phone, System.currentTimeMillis());
		return reply(OK);
	}

	/** CODE_OK (and the code is used up), CODE_EXPIRED or CODE_WRONG. */
	static int checkCode(Store s, String phone, String code) {
		if (!s.checkSmsCode(phone, code)) return CODE_WRONG;
		Long sent = s.smsTimes.get(phone);
		s.smsCodes.remove(phone);
		return sent != null && System.currentTimeMillis() - sent > CODE_LIFE ? CODE_EXPIRED : CODE_OK;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
