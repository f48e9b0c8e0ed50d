/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the chat relay, in place of the
 * Easemob chat service, for the Easemob stand-in (stubs/com/easemob/chat/EMChatManager.java).
 * A chat account "easemob"+uid exists for every user uid of the store; its password is the account
 * name, as the app logs in. Messages are kept per receiving account, each with a sequence number,
 * so that a client fetches what it has not stored yet, also after a restart.
 * Endpoints (form fields in; a reply array out whose last element is {"code":N}):
 *   /chat/login  user, password -> [{"token"}] 10000; 10009 unknown account or wrong password.
 *                The token stays the account's for the server's life (several devices may share it).
 *   /chat/send   user, token, to, msgid, type, body -> [{"msgid","time"}] 10000;
 *                10009 no session, unknown receiver or missing field.
 *   /chat/fetch  user, token, after -> [[{"seq","msgid","from","to","type","body","time"}, ...]] 10000,
 *                the account's messages with seq > after, oldest first; 10008 none; 10009 no session.
 * Times are milliseconds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ChatRelay {
	private final Store store;
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, List<JsonObject>> inboxes = new HashMap<>();
	private long seq;

	ChatRelay(PaokeServer server) {
		store = server.store;
		server.route("/chat/login", this::login);
		server.route("/chat/send", this::send);
		server.route("/chat/fetch", this::fetch);
	}

	private boolean exists(String account) {
		if (account == null || !account.startsWith("easemob")) return false;
		try {
			return store.user(Integer.parseInt(account.substring(7))) != null;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean inSession(PaokeServer.Req req) {
		String token = tokens.get(req.get("user"));
		return token != null && token.equals(req.get("token"));
	}

	private Object login(PaokeServer.Req req) {
		String user = req.get("user");
		if (!exists(user) || !user.equals(req.get("password"))) return PaokeServer.reply(PaokeServer.BAD_ARGS);
		String token = tokens.computeIfAbsent(user, k -> UUID.randomUUID().toString());
		JsonObject jo = new JsonObject();
		jo.addProperty("token", token);
		return PaokeServer.reply(PaokeServer.OK, jo);
	}

	private Object send(PaokeServer.Req req) {
		String to = req.get("to"), msgid = req.get("msgid"), body = req.get("body");
		if (!inSession(req) || !exists(to) || msgid == null || body == null) return PaokeServer.reply(PaokeServer.BAD_ARGS);
		JsonObject m = new JsonObject();
		m.addProperty("seq", ++seq);
		m.addProperty("msgid", msgid);
		m.addProperty("from", req.get("user"));
		m.addProperty("to", to);
		m.addProperty("type", req.get("type", "TXT"));
		m.addProperty("body", body);
		m.addProperty("time", System.currentTimeMillis());
		inboxes.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
		JsonObject jo = new JsonObject();
		jo.addProperty("msgid", msgid);
		jo.addProperty("time", m.get("time").getAsLong());
		return PaokeServer.reply(PaokeServer.OK, jo);
	}

	private Object fetch(PaokeServer.Req req) {
		if (!inSession(req)) return PaokeServer.reply(PaokeServer.BAD_ARGS);
		long after = (long) req.getDouble("after", 0);
		JsonArray out = new JsonArray();
		for (JsonObject m : inboxes.getOrDefault(req.get("user"), new ArrayList<>()))
			if (m.get("seq").getAsLong() > after) out.add(m);
		return out.size() == 0 ? PaokeServer.reply(PaokeServer.NO_DATA) : PaokeServer.reply(PaokeServer.OK, out);
	}
}
