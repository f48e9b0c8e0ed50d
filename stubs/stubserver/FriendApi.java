/*
 * STAND-IN part of the backend server stand-in (PaokeServer): friends and system messages.
 * ConversationController and SearchFriendsConteroller parse these replies.
 *
 * Contract (path after HOST_URL <- Constent.Urls name: request fields -> reply data -> codes).
 *  /runners/userFriendAction!searchByPhone.action <- SHARECH_FRIENDS_URL: phonenum [uid: the viewer] -> user -> 10000, 10008 no such user
 *  /runners/userFriendAction!friendApply.action <- ADD_FRIEND_REQUEST_URL: uid frienduid note -> request -> 10000,
 *      10002 friends already or asked before (still pending), 10003 oneself, 10008 no such user
 *  /runners/userFriendAction!handleFriend.action <- HANDLE_FRIENDS_REQUST: uid id agree (1 agree, 0 reject) -> request
 *      -> 10000 (agreed: friends both ways), 10002 handled before, 10007 not a request to uid, 10008 no such request
 *  /runners/userFriendAction!deleteFriend.action <- DELETE_FRIENDS_URL: uid frienduid -> - -> 10000 (both ways), 10001 no such user, 10004 not friends
 *  /runners/userFriendAction!friendList.action <- GET_FRIEND_LIST_URL: uid -> users -> 10000, 10008 none
 *  /runners/systemAction!getMessageTypeTotal.action <- GET_CONVERSATION_UNREAD_NUMBER: uid
 *      -> {messageType, noReadNum} for each type uid has messages of -> 10000, 10008 none
 *  /runners/systemAction!systemtypemessage.action <- GET_USER_CONVERSATION_DETAILS_LIST: uid querycode page
 *      -> messages of the query's types, newest first (page 0 reads them all) -> paged as TaskApi.page
 *      querycode: 1 friends (types 2, 10), 2 tasks (1, 9, 11), 3 certifications (7), 4 the system ones: all these
 * request: {id, state (0 pending, 1 agreed, 2 rejected), note, time (s), user (who asked), touid}
 * message: {id, messageType (PushReceiver's types), uid, text, time (s), read, taskid, newsid,
 *           user (the sender; absent for the platform's), state (type 2: its request's)}
 * user:    TaskApi.userJson
 * A request gives its receiver a type 2 message whose id is the request's (its text the note); the answer
 * gives the asker a type 10 message. News messages (3, 4, 5, 6, 8) are read through NewsApi's posts about me.
 */
package stubserver;

import com.google.gson.JsonObject;

import stubserver.PaokeServer.Req;
import stubserver.Store.UserRec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.PaokeServer.ALREADY;
import static stubserver.PaokeServer.NO_DATA;
import static stubserver.PaokeServer.OK;
import static stubserver.PaokeServer.UNKNOWN;
import static stubserver.PaokeServer.reply;

class FriendApi {
	static final List<Integer> NEWS = Arrays.asList(3, 4, 5, 6, 8);
	/** the message types of the query codes 1 to 4 */
	static final List<List<Integer>> QUERIES = Arrays.asList(null, Arrays.asList(2, 10), Arrays.asList(1, 9, 11),
			Arrays.asList(7), Arrays.asList(1, 2, 7, 9, 10, 11));

	static class Request {
		int id, from, to, state;
		String note;
		long time;
	}

	private final Store s;

	FriendApi(PaokeServer server) {
		s = server.store;
		server.route("/runners/userFriendAction!searchByPhone.action", r -> {
			UserRec u = s.userByPhone(r.get("phonenum", "").trim());
			return u == null ? reply(NO_DATA) : reply(OK, TaskApi.userJson(s, u, r.getInt("uid", -1)));
		});
		server.route("/runners/userFriendAction!friendApply.action", this::apply);
		server.route("/runners/userFriendAction!handleFriend.action", this::handle);
		server.route("/runners/userFriendAction!deleteFriend.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1)), f = s.user(r.getInt("frienduid", -1));
			if (u == null || f == null) return reply(UNKNOWN);
			if (!u.friends.remove(f.uid)) return reply(10004);
			f.friends.remove(u.uid);
			return reply(OK);
		});
		server.route("/runners/userFriendAction!friendList.action", r -> {
			UserRec u = s.user(r.getInt("uid", -1));
			List<Object> friends = new ArrayList<>();
			for (int f : u == null ? new ArrayList<Integer>() : u.friends)
				friends.add(TaskApi.userJson(s, s.user(f), u.uid));
			return reply(friends.isEmpty() ? NO_DATA : OK, friends.toArray());
		});
		server.route("/runners/systemAction!getMessageTypeTotal.action", r -> {
			Map<Integer, Integer> unread = new LinkedHashMap<>();
			for (Store.SysMsg m : s.messages)
				if (m.uid == r.getInt("uid", -1)) unread.merge(m.type, m.read ? 0 : 1, Integer::sum);
			List<Object> counts = new ArrayList<>();
			for (Map.Entry<Integer, Integer> e : unread.entrySet())
				counts.add(AccountApi.map("messageType", e.getKey(), "noReadNum", e.getValue()));
			return reply(counts.isEmpty() ? NO_DATA : OK, counts.toArray());
		});
		server.route("/runners/systemAction!systemtypemessage.action", this::messages);
	}

	private Object apply(Req r) {
		UserRec u = s.user(r.getInt("uid", -1)), f = s.user(r.getInt("frienduid", -1));
		if (u == null || f == null) return reply(NO_DATA);
		if (u == f) return reply(10003);
		if (u.friends.contains(f.uid)) return reply(ALREADY);
		for (Request q : s.friendRequests.values())
			if (q.from == u.uid && q.to == f.uid && q.state == 0) return reply(ALREADY);
		Request q = new Request();
		q.from = u.uid;
		q.to = f.uid;
		q.note = r.get("note", "");
		Store.SysMsg m = s.addMessage(f.uid, 2, u.uid, null, null, q.note);
		q.id = m.id;
		q.time = m.time;
		s.friendRequests.put(q.id, q);
		return reply(OK, json(q));
	}

	private Object handle(Req r) {
		Request q = s.friendRequests.get(r.getInt("id", -1));
		if (q == null) return reply(NO_DATA);
		if (q.to != r.getInt("uid", -1)) return reply(TaskApi.DENIED);
		if (q.state != 0) return reply(ALREADY);
		boolean agree = r.getInt("agree", 0) == 1;
		q.state = agree ? 1 : 2;
		UserRec u = s.user(q.to);
		if (agree) {
			u.friends.add(q.from);
			s.user(q.from).friends.add(u.uid);
		}
		s.addMessage(q.from, 10, u.uid, null, null, (agree ? "同意" : "拒绝") + "了你的好友请求");
		return reply(OK, json(q));
	}

	private Object messages(Req r) {
		int uid = r.getInt("uid", -1), code = r.getInt("querycode", 4);
		List<Integer> types = code >= 1 && code <= 4 ? QUERIES.get(code) : new ArrayList<Integer>();
		List<Store.SysMsg> found = new ArrayList<>();
		List<JsonObject> items = new ArrayList<>();
		for (Store.SysMsg m : s.messages)
			if (m.uid == uid && types.contains(m.type)) found.add(0, m);
		for (Store.SysMsg m : found) {
			items.add(json(m));
			if (r.getInt("page", 0) == 0) m.read = true;
		}
		return TaskApi.page(r, items);
	}

	private JsonObject json(Store.SysMsg m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("messageType", m.type);
		o.addProperty("uid", m.uid);
		o.addProperty("text", m.text);
		o.addProperty("time", m.time);
		o.addProperty("read", m.read);
		o.addProperty("taskid", m.taskId);
		o.addProperty("newsid", m.newsId);
		if (s.user(m.fromUid) != null) o.add("user", TaskApi.userJson(s, s.user(m.fromUid), m.uid));
		Request q = s.friendRequests.get(m.id);
		if (m.type == 2 && q != null) o.addProperty("state", q.state);
		return o;
	}

	private JsonObject json(Request q) {
		JsonObject o = new JsonObject();
		o.addProperty("id", q.id);
		o.addProperty("state", q.state);
		o.addProperty("note", q.note);
		o.addProperty("time", q.time);
		o.add("user", TaskApi.userJson(s, s.user(q.from), q.to));
		o.addProperty("touid", q.to);
		return o;
	}
}
