/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the task endpoints. TaskController,
 * NearbyController, RecipientMessageController and ReceivingtaskController parse these replies.
 *
 * Contract (path after HOST_URL <- Constent.Urls name: request fields -> reply data -> codes).
 * Every reply is [data..., {"code":N}]. A list gives one element per item. A page holds PAGE items;
 * its code is 10000 when it holds items and 10008 when it is empty (the screens take 10008 as the end).
 *  /runners/sendTaskAction!sendTask.action <- PULISH_TASK_URL: uid title text money(fen) tasktime(s)
 *      lat lng city start destination phone imgs(JSON array of URLs) repeat -> task (state 1) -> 10000, 10001 no user, 10009
 *  /runners/paySuccessAction!getCharge.action <- PAY_TASK_MONEY_URL: uid task_num channel
 *      channel "balance": -> indent -> 10000 paid (state 2), 10002 balance too low, 10007 not the publisher's unpaid task
 *      channel wx|alipay|bfb|upmp: -> {"charge":{id,object,channel,amount,order_no,paid:false,...}} -> 10000, 10009 other channel;
 *      only settleCharge (a test's own call, standing for the payment service) marks it paid
 *  /runners/homePageAction!selectPagingHomePage <- GET_HOME_TASK_URL: page city [uid] -> tasks (state 2-4, newest first) -> paged
 *  /runners/homePageAction!FuzzyHomePage <- CATEGORY_SEARCH_URL: word(1-6, Constent.KeyWordsSet) type(task state 2|4) page [uid] -> tasks -> paged
 *  /runners/nearAction!getNearTask.action <- GET_NEARY_BY_TASKS_URL: uid page -> others' tasks waiting within NEAR m, nearest first -> paged
 *  /runners/nearAction!getNearUser.action <- GET_NEARY_BY_USERS_URL: uid page sex(-1 all,1,2) -> users within NEAR m with distance -> paged
 *  /runners/getTaskInfoAction!getTaskinfo.action <- GET_TASK_DETAILS_URL = RECIPIENTMESSAGE_URL: uid task_num -> task -> 10000, 10008
 *  /runners/receiveTaskAction!receiveTask.action <- RECEIVE_TASK_URL: uid task_num -> task (state 3) -> 10000, 10002 own task,
 *      10003 runner not certified, 10007 not waiting, 10008
 *  /runners/sendTaskAction!overTask.action <- CONFIRM_TASK_DONE: uid task_num -> task (state 4; reward to the runner's balance) -> 10000, 10007, 10008
 *  /runners/sendTaskAction!sendUserRepeatTask.action <- OVER_PUBLISH_TASK: uid task_num -> task (5|8 -> 2) -> 10000, 10007, 10008
 *  /runners/sendTaskAction!sendUserCancelTask.action <- CANCEL_TASK_WITH_ME_PUBLISHED_TASK: uid task_num -> task -> 10000 cancelled
 *      (1|2|8 -> 9, money paid back), 10002 running: the request goes to the platform and the runner, 10007, 10008
 *  /runners/sendTaskAction!ReceiveUsercancelTask.action <- CANCEL_TASK_WITH_ME_RECEIVED_TASK: uid task_num -> task (3 -> 5) -> 10000, 10007, 10008
 *  /runners/sendTaskAction!deleteTask.action <- DELETE_TASK_URL: uid type(1 received, 2 published) task_num(ids, comma separated)
 *      -> {"task_num":[ids deleted]} (published: states 1,4,5,8,9; received: 4,5,9) -> 10000, 10007 none deletable
 *  /runners/complainAction!comlainMsg.action <- HANDLER_REPORT_TASK_URL: uid task_num reason -> - -> 10000, 10002 already, 10003 own, 10008
 *  /runners/sendTaskAction!sendTaskComment.action <- PUBLISH_TASK_COMMENT_URL: uid task_num level(1 good,2 mid,3 low) text -> task
 *      -> 10000, 10002 already rated, 10007 not the publisher's done task, 10009, 10008
 *  /runners/sendTaskAction!getTaskComment.action <- GET_TASK_COMMENT: task_num -> comment -> 10000, 10008 none
 *  /runners/userInfoAction!mySendTask.action <- PUBLISHED_TASK_URL = SENDTASK_URL: uid [viewer] -> tasks (another viewer: paid ones) -> 10000, 10008 none
 *  /runners/userInfoAction!myReceiveTask.action <- RECEIVINGTASK_URL: uid [viewer] -> tasks grabbed -> 10000, 10008 none
 *  /runners/sendTaskAction!getIndent.action <- GET_TASK_INDENT_NUMBER_BY_TASK_ID_URL: task_num -> indent -> 10000, 10008
 * task:    {task_num, indent, title, text, money, state, tasktime, createtime, donetime (s), lat, lng, city, start,
 *           destination, phone, imgs[], iscomment, repeat, distance (m, from the uid's location), user, receiver (once grabbed)}
 * user:    {uid, nickname, realname, headaddress, sex, age, grade, integral, phonenum, lat, lng, city, isuserauth, isfriend,
 *           distance (m, from the uid)}: AccountApi's names, without the private ones
 * indent:  {task_num, indent, paid, pushPerson (runners notified), user}
 * comment: {task_num, level, text, time (s), user (who rated), receiver (who was rated)}
 * Messages: grab -> publisher type 1; a cancel -> the other side type 11; done, rating -> runner type 9.
 * Pushes (Store.push): grab -> publisher 200 {taskNum, uid (the runner)}; a state change -> the other side
 * 300 {taskNum, taskState}; paid -> publisher {indentNumber, pushPerson}; each message its record (Store.addMessage).
 * Points (WalletApi): paid +8 to the publisher (once), grab +8 to the runner, rating +3 to the publisher.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskApi {
	public static final int PAGE = 10, NOT_AUTHED = 10003, DENIED = 10007;
	/** metres: the reach of "nearby" and of the runners a paid task is pushed to */
	public static final double NEAR = 50000;
	/** a waiting task with no runner after 48 h is out of date */
	static final long EXPIRE = 48 * 3600;
	/** words that put a task under the category codes 1-5 of Constent.KeyWordsSet; 6 is the rest */
	static final String[][] WORDS = {{}, {"贩卖时间", "陪", "聊天", "逛街", "游玩"}, {"情感", "恋爱", "表白", "道歉", "分手", "约会"},
			{"生活服务", "排队", "挂号", "接送", "保管", "寄放", "照顾"}, {"代送", "送", "快递", "鲜花", "礼物", "文件"},
			{"委托", "办理", "代办", "引荐", "认识"}};
	static final List<String> CHANNELS = Arrays.asList("wx", "alipay", "bfb", "upmp");
	private final Store s;

	TaskApi(PaokeServer server) {
		s = server.store;
		server.route("/runners/sendTaskAction!sendTask.action", this::publish);
		server.route("/runners/paySuccessAction!getCharge.action", this::pay);
		server.route("/runners/homePageAction!selectPagingHomePage", r -> page(r, list(r, null, 0)));
		server.route("/runners/homePageAction!FuzzyHomePage", r -> page(r, list(r, null, r.getInt("word", 6))));
		server.route("/runners/nearAction!getNearTask.action", r -> {
			Store.UserRec u = s.user(r.getInt("uid", 0));
			return u == null ? PaokeServer.reply(PaokeServer.NO_DATA) : page(r, list(r, u, 0));
		});
		server.route("/runners/nearAction!getNearUser.action", this::nearUsers);
		server.route("/runners/getTaskInfoAction!getTaskinfo.action", r -> {
			Store.TaskRec t = task(r);
			return t == null ? PaokeServer.reply(PaokeServer.NO_DATA) : ok(r, t);
		});
		server.route("/runners/receiveTaskAction!receiveTask.action", this::grab);
		server.route("/runners/sendTaskAction!overTask.action", this::confirm);
		server.route("/runners/sendTaskAction!sendUserRepeatTask.action", this::republish);
		server.route("/runners/sendTaskAction!sendUserCancelTask.action", this::cancelByPublisher);
		server.route("/runners/sendTaskAction!ReceiveUsercancelTask.action", this::cancelByRunner);
		server.route("/runners/sendTaskAction!deleteTask.action", this::delete);
		server.route("/runners/complainAction!comlainMsg.action", this::report);
		server.route("/runners/sendTaskAction!sendTaskComment.action", this::comment);
		server.route("/runners/sendTaskAction!getTaskComment.action", this::getComment);
		server.route("/runners/userInfoAction!mySendTask.action", r -> mine(r, true));
		server.route("/runners/userInfoAction!myReceiveTask.action", r -> mine(r, false));
		server.route("/runners/sendTaskAction!getIndent.action", r -> {
			Store.TaskRec t = task(r);
			return t == null ? PaokeServer.reply(PaokeServer.NO_DATA) : PaokeServer.reply(PaokeServer.OK, indent(t));
		});
	}

	/** Standing for the payment service: settles a charge that PAY_TASK_MONEY_URL made. false if there is none or it is paid. */
	public static boolean settleCharge(PaokeServer server, String chargeId) {
		synchronized (server.store) {
			for (Store.TaskRec t : server.store.tasks.values())
				if (chargeId.equals(t.charge) && !t.chargePaid && t.state == 1) {
					t.chargePaid = true;
					paid(server.store, t);
					return true;
				}
			return false;
		}
	}

	private Object publish(PaokeServer.Req r) {
		Store.UserRec u = s.user(r.getInt("uid", 0));
		if (u == null) return PaokeServer.reply(PaokeServer.UNKNOWN);
		Store.TaskRec t = new Store.TaskRec();
		t.money = r.getInt("money", 0);
		t.title = r.get("title", "").trim();
		if (t.money <= 0 || t.title.isEmpty()) return PaokeServer.reply(PaokeServer.BAD_ARGS);
		t.id = s.nextId();
		t.uid = u.uid;
		t.text = r.get("text", "");
		t.createtime = now();
		t.tasktime = r.getInt("tasktime", (int) t.createtime);
		t.indent = String.format("%tY%<tm%<td%08d", System.currentTimeMillis(), t.id);
		t.lat = r.getDouble("lat", u.lat);
		t.lng = r.getDouble("lng", u.lng);
		t.city = r.get("city", u.city);
		t.start = r.get("start", "");
		t.destination = r.get("destination", "");
		t.phone = r.get("phone", "").isEmpty() ? u.phone : r.get("phone");
		t.repeat = Boolean.parseBoolean(r.get("repeat"));
		if (r.get("imgs") != null)
			for (com.google.gson.JsonElement e : new JsonParser().parse(r.get("imgs")).getAsJsonArray())
				t.imgs.add(e.getAsString());
		s.tasks.put(t.id, t);
		u.sendTaskNum++;
		return ok(r, t);
	}

	private Object pay(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		Store.UserRec u = s.user(r.getInt("uid", 0));
		String channel = r.get("channel", "");
		if (t == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (u == null || t.uid != u.uid || t.state != 1) return PaokeServer.reply(DENIED);
		if ("balance".equals(channel)) {
			if (u.money * 100 < t.money - 1e-6) return PaokeServer.reply(PaokeServer.ALREADY);
			u.money -= t.money / 100.0;
			t.channel = channel;
			paid(s, t);
			return PaokeServer.reply(PaokeServer.OK, indent(t));
		}
		if (!CHANNELS.contains(channel)) return PaokeServer.reply(PaokeServer.BAD_ARGS);
		t.charge = "ch_" + s.nextId();
		t.channel = channel;
		t.chargePaid = false;
		JsonObject c = new JsonObject();
		c.addProperty("id", t.charge);
		c.addProperty("object", "charge");
		c.addProperty("livemode", false);
		c.addProperty("paid", false);
		c.addProperty("channel", channel);
		c.addProperty("amount", t.money);
		c.addProperty("currency", "cny");
		c.addProperty("order_no", t.indent);
		c.addProperty("subject", t.title);
		c.addProperty("body", t.text);
		c.addProperty("created", now());
		JsonObject o = new JsonObject();
		o.add("charge", c);
		return PaokeServer.reply(PaokeServer.OK, o);
	}

	/** The task is paid: it waits for a runner, and the runners near it are told (their count is pushPerson). */
	static void paid(Store s, Store.TaskRec t) {
		if (t.paidtime == 0) WalletApi.addPoints(s, s.user(t.uid), 8, "发布需求");
		t.state = 2;
		t.paidtime = now();
		t.pushPerson = 0;
		for (Store.UserRec u : s.users.values())
			if (u.uid != t.uid && located(u) && Store.distance(t.lat, t.lng, u.lat, u.lng) <= NEAR) t.pushPerson++;
		s.push(t.uid, "任务 " + t.title + " 已推送给 " + t.pushPerson + " 位跑客", "indentNumber", t.indent, "pushPerson", t.pushPerson);
	}

	/** Tells the task's other side (a uid, 0 for none) its new state. */
	private void changed(Store.TaskRec t, int to) {
		if (to != 0) s.push(to, "任务 " + t.title + " 的状态已改变", "messageType", 300, "taskNum", t.id, "taskState", t.state);
	}

	private Object nearUsers(PaokeServer.Req r) {
		final Store.UserRec me = s.user(r.getInt("uid", 0));
		int sex = r.getInt("sex", -1);
		List<Store.UserRec> found = new ArrayList<>();
		if (me != null)
			for (Store.UserRec u : s.users.values())
				if (u != me && located(u) && (sex == -1 || u.sex == sex) && Store.distance(me.lat, me.lng, u.lat, u.lng) <= NEAR)
					found.add(u);
		Collections.sort(found, Comparator.comparingDouble(u -> Store.distance(me.lat, me.lng, u.lat, u.lng)));
		List<JsonObject> items = new ArrayList<>();
		for (Store.UserRec u : found)
			items.add(userJson(s, u, me.uid));
		return page(r, items);
	}

	private Object grab(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		Store.UserRec u = s.user(r.getInt("uid", 0));
		if (t == null || u == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (t.uid == u.uid) return PaokeServer.reply(PaokeServer.ALREADY);
		if (!certified(s, u)) return PaokeServer.reply(NOT_AUTHED);
		if (t.state != 2) return PaokeServer.reply(DENIED);
		t.state = 3;
		t.receiver = u.uid;
		t.deletedByReceiver = false;
		u.receiveTaskNum++;
		WalletApi.addPoints(s, u, 8, "跑客抢单成功");
		s.addMessage(t.uid, 1, u.uid, t.id, null, u.nickname + " 接了你的任务 " + t.title);
		s.push(t.uid, u.nickname + " 接了你的任务 " + t.title, "messageType", 200, "taskNum", t.id, "uid", u.uid);
		changed(t, t.uid);
		return ok(r, t);
	}

	private Object confirm(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		if (t == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (t.uid != r.getInt("uid", 0) || t.state != 3) return PaokeServer.reply(DENIED);
		t.state = 4;
		t.donetime = now();
		s.user(t.receiver).money += t.money / 100.0;
		s.addMessage(t.receiver, 9, t.uid, t.id, null, "任务 " + t.title + " 已完成, 酬金已转入你的账户");
		changed(t, t.receiver);
		return ok(r, t);
	}

	private Object republish(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		if (t == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (t.uid != r.getInt("uid", 0) || (t.state != 5 && t.state != 8)) return PaokeServer.reply(DENIED);
		int runner = t.receiver;
		t.receiver = 0;
		t.repeat = true;
		paid(s, t);
		changed(t, runner);
		return ok(r, t);
	}

	private Object cancelByPublisher(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		if (t == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (t.uid != r.getInt("uid", 0)) return PaokeServer.reply(DENIED);
		switch (t.state) {
			case 3:
				s.addMessage(t.receiver, 11, t.uid, t.id, null, "发布者请求取消任务 " + t.title + ", 平台处理中");
				return PaokeServer.reply(PaokeServer.ALREADY, taskJson(s, t, t.uid));
			case 2:
			case 8:
				s.user(t.uid).money += t.money / 100.0;
			case 1:
				t.state = 9;
				changed(t, t.receiver);
				return ok(r, t);
			default:
				return PaokeServer.reply(DENIED);
		}
	}

	private Object cancelByRunner(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		if (t == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (t.receiver != r.getInt("uid", 0) || t.state != 3) return PaokeServer.reply(DENIED);
		t.state = 5;
		s.addMessage(t.uid, 11, t.receiver, t.id, null, "跑客取消了任务 " + t.title);
		changed(t, t.uid);
		return ok(r, t);
	}

	private Object delete(PaokeServer.Req r) {
		int uid = r.getInt("uid", 0);
		boolean published = r.getInt("type", 0) == 2;
		JsonArray done = new JsonArray();
		for (String id : r.get("task_num", "").split(",")) {
			Store.TaskRec t = s.tasks.get(parse(id));
			if (t == null) continue;
			if (published && t.uid == uid && Arrays.asList(1, 4, 5, 8, 9).contains(t.state)) t.deletedByPublisher = true;
			else if (!published && t.receiver == uid && Arrays.asList(4, 5, 9).contains(t.state)) t.deletedByReceiver = true;
			else continue;
			done.add(t.id);
		}
		JsonObject o = new JsonObject();
		o.add("task_num", done);
		return done.size() == 0 ? PaokeServer.reply(DENIED) : PaokeServer.reply(PaokeServer.OK, o);
	}

	private Object report(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		int uid = r.getInt("uid", 0);
		if (t == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (t.uid == uid) return PaokeServer.reply(NOT_AUTHED);
		if (t.reports.containsKey(uid)) return PaokeServer.reply(PaokeServer.ALREADY);
		t.reports.put(uid, r.get("reason", ""));
		return PaokeServer.reply(PaokeServer.OK);
	}

	private Object comment(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		int level = r.getInt("level", 0);
		if (t == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		if (t.uid != r.getInt("uid", 0) || t.state != 4) return PaokeServer.reply(DENIED);
		if (t.comment != null) return PaokeServer.reply(PaokeServer.ALREADY);
		if (level < 1 || level > 3 || r.get("text", "").trim().isEmpty()) return PaokeServer.reply(PaokeServer.BAD_ARGS);
		t.level = level;
		t.comment = r.get("text");
		t.commenttime = now();
		WalletApi.addPoints(s, s.user(t.uid), 3, "完成订单并评价");
		s.addMessage(t.receiver, 9, t.uid, t.id, null, "发布者评价了任务 " + t.title);
		return ok(r, t);
	}

	private Object getComment(PaokeServer.Req r) {
		Store.TaskRec t = task(r);
		if (t == null || t.comment == null) return PaokeServer.reply(PaokeServer.NO_DATA);
		JsonObject o = new JsonObject();
		o.addProperty("task_num", t.id);
		o.addProperty("level", t.level);
		o.addProperty("text", t.comment);
		o.addProperty("time", t.commenttime);
		o.add("user", userJson(s, s.user(t.uid), 0));
		o.add("receiver", userJson(s, s.user(t.receiver), 0));
		return PaokeServer.reply(PaokeServer.OK, o);
	}

	private Object mine(PaokeServer.Req r, boolean published) {
		int uid = r.getInt("uid", 0), viewer = r.getInt("viewer", uid);
		expire();
		List<Object> items = new ArrayList<>();
		for (Store.TaskRec t : s.tasks.values())
			if (published ? t.uid == uid && !t.deletedByPublisher && (viewer == uid || t.state != 1)
					: t.receiver == uid && !t.deletedByReceiver)
				items.add(0, taskJson(s, t, viewer));
		return PaokeServer.reply(items.isEmpty() ? PaokeServer.NO_DATA : PaokeServer.OK, items.toArray());
	}

	/**
	 * The tasks of the home feed (word 0), of a category (word 1-6, type = state) or near a user
	 * (near != null: waiting ones, nearest first), each as JSON for the request's uid.
	 */
	private List<JsonObject> list(PaokeServer.Req r, final Store.UserRec near, int word) {
		expire();
		int type = r.getInt("type", 0), viewer = r.getInt("uid", 0);
		String city = r.get("city", "");
		List<Store.TaskRec> found = new ArrayList<>();
		for (Store.TaskRec t : s.tasks.values()) {
			boolean in;
			if (near != null) in = t.state == 2 && t.uid != near.uid && Store.distance(t.lat, t.lng, near.lat, near.lng) <= NEAR;
			else if (word > 0) in = t.state == type && category(t) == word;
			else in = t.state >= 2 && t.state <= 4 && (city.isEmpty() || city.equals(t.city));
			if (in) found.add(0, t);
		}
		if (near != null) Collections.sort(found, Comparator.comparingDouble(t -> Store.distance(t.lat, t.lng, near.lat, near.lng)));
		List<JsonObject> items = new ArrayList<>();
		for (Store.TaskRec t : found)
			items.add(taskJson(s, t, viewer));
		return items;
	}

	static int category(Store.TaskRec t) {
		for (int c = 1; c < WORDS.length; c++)
			for (String w : WORDS[c])
				if (t.title.contains(w) || t.text.contains(w)) return c;
		return 6;
	}

	static JsonArray page(PaokeServer.Req r, List<JsonObject> items) {
		int from = Math.max(0, r.getInt("page", 0)) * PAGE, to = Math.min(items.size(), from + PAGE);
		Object[] data = from < to ? items.subList(from, to).toArray() : new Object[0];
		return PaokeServer.reply(from < to ? PaokeServer.OK : PaokeServer.NO_DATA, data);
	}

	/** Waiting tasks that no runner took in EXPIRE seconds go out of date. */
	private void expire() {
		for (Store.TaskRec t : s.tasks.values())
			if (t.state == 2 && now() - t.paidtime > EXPIRE) t.state = 8;
	}

	private Store.TaskRec task(PaokeServer.Req r) {
		expire();
		return s.tasks.get(parse(r.get("task_num", "")));
	}

	private JsonArray ok(PaokeServer.Req r, Store.TaskRec t) {
		return PaokeServer.reply(PaokeServer.OK, taskJson(s, t, r.getInt("uid", 0)));
	}

	private JsonObject indent(Store.TaskRec t) {
		JsonObject o = new JsonObject();
		o.addProperty("task_num", t.id);
		o.addProperty("indent", t.indent);
		o.addProperty("paid", t.state != 1);
		o.addProperty("pushPerson", t.pushPerson);
		o.add("user", userJson(s, s.user(t.uid), t.uid));
		return o;
	}

	/** A task as the app reads it; distance from the viewer's stored location (0 without one). */
	public static JsonObject taskJson(Store s, Store.TaskRec t, int viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("task_num", t.id);
		o.addProperty("indent", t.indent);
		o.addProperty("title", t.title);
		o.addProperty("text", t.text);
		o.addProperty("money", t.money);
		o.addProperty("state", t.state);
		o.addProperty("tasktime", t.tasktime);
		o.addProperty("createtime", t.createtime);
		o.addProperty("donetime", t.donetime);
		o.addProperty("lat", t.lat);
		o.addProperty("lng", t.lng);
		o.addProperty("city", t.city);
		o.addProperty("start", t.start);
		o.addProperty("destination", t.destination);
		o.addProperty("phone", t.phone);
		JsonArray imgs = new JsonArray();
		for (String img : t.imgs)
			imgs.add(img);
		o.add("imgs", imgs);
		o.addProperty("iscomment", t.comment != null);
		o.addProperty("repeat", t.repeat);
		Store.UserRec v = s.user(viewer);
		o.addProperty("distance", v != null && located(v) ? Store.distance(t.lat, t.lng, v.lat, v.lng) : 0);
		o.add("user", userJson(s, s.user(t.uid), viewer));
		if (t.receiver != 0) o.add("receiver", userJson(s, s.user(t.receiver), viewer));
		return o;
	}

	/** A user inside a task or a nearby list, under LoginController's names. */
	public static JsonObject userJson(Store s, Store.UserRec u, int viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("nickname", u.nickname);
		o.addProperty("realname", u.realname);
		o.addProperty("headaddress", u.headaddress);
		o.addProperty("sex", u.sex);
		o.addProperty("age", u.age);
		o.addProperty("grade", u.grade);
		o.addProperty("integral", u.integral);
		o.addProperty("phonenum", u.phone == null ? "" : u.phone);
		o.addProperty("lat", u.lat);
		o.addProperty("lng", u.lng);
		o.addProperty("city", u.city);
		o.addProperty("isuserauth", certified(s, u));
		o.addProperty("isfriend", u.friends.contains(viewer));
		Store.UserRec v = s.user(viewer);
		o.addProperty("distance", v != null && located(v) && located(u) ? Store.distance(u.lat, u.lng, v.lat, v.lng) : 0);
		return o;
	}

	/** Whether the user's identity certification passed (CertApi). */
	static boolean certified(Store s, Store.UserRec u) {
		return CertApi.state(s, u.uid, 1) == 3;
	}

	static boolean located(Store.UserRec u) {
		return u.lat != 0 || u.lng != 0;
	}

	private static int parse(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
