/*
 * STAND-IN part: the state the backend server stand-in (PaokeServer) keeps across calls.
 * Every module reads and changes it while holding its lock (PaokeServer serves one call at a time).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
	/** An account. Modules may add fields at the end of the list; no field is renamed. */
	public static class UserRec {
		public int uid;
		public String phone;
		/** MD5 of the login password, as the app sends it. */
		public String password;
		public String payPassword;
		public String nickname = "";
		public String realname = "";
		public String headaddress = "";
		/** 0 unknown, 1 male, 2 female */
		public int sex;
		public int age;
		public String birthday = "";
		public int grade = 1;
		public int integral;
		/** balance in yuan */
		public double money;
		public double lat, lng;
		public String city = "";
		public String jpushtag = "";
		public String regip = "127.0.0.1", lastloginip = "127.0.0.1";
		/** seconds */
		public long regdate, lastlogindate;
		public boolean isuserinfo, isaccount;
		/** third-party sign-in: the platform's open id and binding type, or null */
		public String openid, bindingType;
		public final Set<Integer> friends = new HashSet<>();
		/** tasks published / grabbed (TaskApi counts them; PERSONALDATA_URL shows them) */
		public int sendTaskNum, receiveTaskNum;
		/** who viewed this profile, latest first (AccountApi) */
		public final List<Integer> visitors = new ArrayList<>();
		/** AccountApi: old phone checked for a phone change */
		public boolean oldPhoneOk;
		/** epoch days: of the last daily-login points, of the pay password changes and of the wrong pay passwords counted */
		public int loginPointsDay, payDay, payCount, failDay, failCount;
	}

	/** A system message for a user's conversation list, by conversation type (the app's PushReceiver types). */
	public static class SysMsg {
		public int id, uid, type, fromUid;
		public Integer taskId, newsId;
		public String text;
		/** seconds */
		public long time;
		public boolean read;
	}

	public final Map<Integer, UserRec> users = new LinkedHashMap<>();
	public final List<SysMsg> messages = new ArrayList<>();
	/** SMS codes by phone number, printed on the console instead of texted */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** when each SMS code was sent, ms (AccountApi.sendCode; codes expire after 10 minutes) */
	public final Map<String, Long> smsTimes = new HashMap<>();
	/** bank cards by uid, one each (WalletApi) */
	public final Map<Integer, WalletApi.Card> cards = new HashMap<>();
	/** points history (WalletApi.addPoints) */
	public final List<WalletApi.Points> points = new ArrayList<>();
	/** certifications submitted (CertApi) */
	public final List<CertApi.Cert> certs = new ArrayList<>();
	/** pushes waiting for each registration id (the jpushtag a login stores), fetched by the JPush stand-in */
	public final Map<String, List<JsonObject>> pushes = new HashMap<>();
	private int nextId = 1000;
	private final Random random = new Random();

	public int nextId() {
		return ++nextId;
	}

	public SysMsg addMessage(int uid, int type, int fromUid, Integer taskId, Integer newsId, String text) {
		SysMsg m = new SysMsg();
		m.id = nextId();
		m.uid = uid;
		m.type = type;
		m.fromUid = fromUid;
		m.taskId = taskId;
		m.newsId = newsId;
		m.text = text;
		m.time = System.currentTimeMillis() / 1000;
		messages.add(m);
		int unread = 0;
		for (SysMsg o : messages)
			if (o.uid == uid && !o.read && news(o.type) == news(type)) unread++;
		push(uid, text, "messageType", type, "noReadNum", unread, "uid", uid);
		return m;
	}

	/** The types that the app keeps in its news conversation; the others go to its system one. */
	private static boolean news(int type) {
		return type == 3 || type == 4 || type == 5 || type == 6 || type == 8;
	}

	/** Queues a push (its text and extras, key, value, ...) for the device the user signed in on last, if any. */
	public void push(int uid, String text, Object... extras) {
		UserRec u = users.get(uid);
		if (u == null || u.jpushtag == null || u.jpushtag.isEmpty()) return;
		JsonObject e = new JsonObject(), p = new JsonObject();
		for (int i = 0; i < extras.length; i += 2)
			e.addProperty((String) extras[i], String.valueOf(extras[i + 1]));
		p.addProperty("msg_id", String.valueOf(nextId()));
		p.addProperty("message", text);
		p.addProperty("extras", e.toString());
		pushes.computeIfAbsent(u.jpushtag, k -> new ArrayList<>()).add(p);
	}

	public UserRec user(int uid) {
		return users.get(uid);
	}

	public UserRec userByPhone(String phone) {
		for (UserRec u : users.values())
			if (phone != null && phone.equals(u.phone)) return u;
		return null;
	}

	public UserRec newUser(String phone) {
		UserRec u = new UserRec();
		u.uid = nextId();
		u.phone = phone;
		u.regdate = u.lastlogindate = System.currentTimeMillis() / 1000;
		users.put(u.uid, u);
		return u;
	}

	/** Makes a six-digit code for the phone, keeps it and prints it where the SMS would go. */
	public String sendSmsCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	public boolean checkSmsCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	/** The distance between two points in metres (WGS-84 great circle). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6378137, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	public List<UserRec> allUsers() {
		return new ArrayList<>(users.values());
	}

	/**
	 * A task (TaskApi). money in fen; times in seconds; state 1 unpaid, 2 waiting for a runner,
	 * 3 running, 4 done, 5 cancelled by the runner, 8 out of date, 9 cancelled by the publisher.
	 */
	public static class TaskRec {
		public int id, uid, receiver, state = 1, level, pushPerson;
		public long money, tasktime, createtime, paidtime, donetime, commenttime;
		public String indent, title, text, city, start, destination, phone, comment, charge, channel;
		public double lat, lng;
		public boolean repeat, deletedByPublisher, deletedByReceiver, chargePaid;
		public final List<String> imgs = new ArrayList<>();
		/** reasons by the reporting uid */
		public final Map<Integer, String> reports = new LinkedHashMap<>();
	}

	/** tasks by id, oldest first (TaskApi) */
	public final Map<Integer, TaskRec> tasks = new LinkedHashMap<>();

	/** news posts by id, oldest first (NewsApi) */
	public final Map<Integer, NewsApi.Post> posts = new LinkedHashMap<>();
	/** friend requests by id, which is also the id of the type 2 message that tells the receiver (FriendApi) */
	public final Map<Integer, FriendApi.Request> friendRequests = new LinkedHashMap<>();
}
