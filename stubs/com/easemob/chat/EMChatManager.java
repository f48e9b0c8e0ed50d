/*
 * STAND-IN for the Easemob chat SDK's EMChatManager (com.easemob.chat), which is not served here.
 * The chat service can't be had either, so this stand-in does the work through the chat relay of
 * the backend server stand-in at Constent.Urls.HOST_URL (stubs/stubserver/ChatRelay.java):
 * - login checks the account there and opens a session; logout ends it;
 * - sendMessage stores a text message in its conversation and relays it to the other account;
 * - while logged in, a worker thread fetches the account's incoming messages every POLL_MS; each is
 *   stored in its conversation on the main thread, raises the unread count, goes out as the ordered
 *   new-message broadcast (extras "msgid", "from") and as EventNewMessage (EventOfflineMessage for
 *   those that waited while the account was logged out) to the registered listeners.
 * Conversations are kept per account in a small JSON file in the app's files dir (easemob/), so
 * they survive a restart of the app.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belmemex.paoke.constent.Constent;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final String TAG = "EMChat";
	private static final int OK = 10000;
	/** the code given to a callback when the relay can't be reached or the user is not logged in */
	public static final int ERROR_NETWORK = -1, ERROR_NOT_LOGGED_IN = -2;
	private static final long POLL_MS = 500;
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private Handler main;
	private EMChatOptions options = new EMChatOptions();
	private Context context;
	boolean autoLogin = true, debug;
	/** the logged-in account and its relay session, null when logged out */
	private volatile String user, token;
	/** the relay's sequence number of the newest message stored for the account */
	private volatile long lastSeq;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** A start of the app: nothing of an earlier start in this process (as in tests) carries over. */
	void init(Context context) {
		this.context = context;
		main = new Handler(Looper.getMainLooper());
		synchronized (conversations) {
			user = null;
			token = null;
			conversations.clear();
		}
		synchronized (listeners) {
			listeners.clear();
		}
		SharedPreferences prefs = prefs();
		if (autoLogin && prefs.contains("user")) startSession(prefs.getString("user", null), prefs.getString("token", null));
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	String getCurrentUser() {
		return user;
	}

	/** Checks the account at the relay; the callback hears the outcome on a worker thread. */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray ja = post("/chat/login", "user", userName, "password", password);
					int code = code(ja);
					if (code != OK) {
						callback.onError(code, "login refused, code " + code);
						return;
					}
					String newToken = ja.getJSONObject(0).getString("token");
					prefs().edit().putString("user", userName).putString("token", newToken).commit();
					startSession(userName, newToken);
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
				}
			}
		}, "EMChat-login").start();
	}

	/** Ends the session: polling stops and the account's conversations leave memory (they stay stored). */
	public void logout() {
		synchronized (conversations) {
			user = null;
			token = null;
			conversations.clear();
		}
		if (context != null) prefs().edit().clear().commit();
		notifyListeners(EMNotifierEvent.Event.EventLogout, null);
	}

	private void startSession(final String userName, final String sessionToken) {
		synchronized (conversations) {
			user = userName;
			token = sessionToken;
			load();
		}
		Thread poll = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean first = true;
				while (userName.equals(user) && sessionToken.equals(token)) {
					try {
						JSONArray ja = post("/chat/fetch", "user", userName, "token", sessionToken, "after", String.valueOf(lastSeq));
						if (code(ja) == OK) deliver(userName, ja.getJSONArray(0), first);
						first = false;
					} catch (Exception e) {
						log("fetch failed: " + e);
					}
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "EMChat-poll");
		poll.setDaemon(true);
		poll.start();
	}

	/** Stores fetched messages on the main thread, then announces each. */
	private void deliver(final String forUser, final JSONArray messages, final boolean offline) {
		main.post(new Runnable() {
			@Override
			public void run() {
				List<EMMessage> fresh = new ArrayList<EMMessage>();
				synchronized (conversations) {
					if (!forUser.equals(user)) return;
					for (int i = 0; i < messages.length(); i++) {
						try {
							JSONObject jo = messages.getJSONObject(i);
							long seq = jo.getLong("seq");
							if (seq <= lastSeq) continue;
							lastSeq = seq;
							EMMessage m = EMMessage.fromJson(jo, true);
							EMConversation c = getConversation(m.getFrom());
							if (c.getMessage(m.getMsgId()) != null) continue;
							c.getAllMessages().add(m);
							c.unread++;
							fresh.add(m);
						} catch (JSONException e) {
							log("bad message from the relay: " + e);
						}
					}
					save();
				}
				announce(fresh, 0, offline);
			}
		});
	}

	/** Announces fresh.get(i) with an ordered broadcast (the app's receiver aborts it), then posts the next one's. */
	private void announce(final List<EMMessage> fresh, final int i, final boolean offline) {
		if (i == fresh.size()) return;
		EMMessage m = fresh.get(i);
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(context.getPackageName());
		intent.putExtra("msgid", m.getMsgId());
		intent.putExtra("from", m.getFrom());
		context.sendOrderedBroadcast(intent, null);
		// Each offline message goes out as its own event with the EMMessage as data, whereas the
		// Easemob SDK gives EventOfflineMessage a List of messages.
		notifyListeners(offline ? EMNotifierEvent.Event.EventOfflineMessage : EMNotifierEvent.Event.EventNewMessage, m);
		main.post(new Runnable() {
			@Override
			public void run() {
				announce(fresh, i + 1, offline);
			}
		});
	}

	/** Stores the message in its conversation and relays it; the callback hears the outcome on a worker thread. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String from = user, session = token;
		if (from == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		synchronized (conversations) {
			getConversation(message.getTo()).getAllMessages().add(message);
			save();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only text is relayed: any other body fails the cast, and the callback hears
					// ERROR_NETWORK, while the Easemob SDK also sends images, voice and files.
					JSONArray ja = post("/chat/send", "user", from, "token", session, "to", message.getTo(), "msgid", message.getMsgId(),
							"type", message.getType().name(), "body", ((TextMessageBody) message.getBody()).getMessage());
					int code = code(ja);
					if (code == OK) callback.onSuccess();
					else callback.onError(code, "send refused, code " + code);
				} catch (Exception e) {
					callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
				}
			}
		}, "EMChat-send").start();
	}

	/** The conversation with the account, made empty when there is none yet. */
	public EMConversation getConversation(String userName) {
		synchronized (conversations) {
			EMConversation c = conversations.get(userName);
			if (c == null) {
				c = new EMConversation(userName);
				conversations.put(userName, c);
			}
			return c;
		}
	}

	/** The logged-in account's conversations; callers iterate it holding its lock. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** Reloads the logged-in account's conversations from the local store. */
	public void loadAllConversations() {
		synchronized (conversations) {
			load();
		}
	}

	public boolean deleteConversation(String userName) {
		EMConversation removed;
		synchronized (conversations) {
			removed = conversations.remove(userName);
			save();
		}
		if (removed != null) notifyListeners(EMNotifierEvent.Event.EventConversationListChanged, userName);
		return removed != null;
	}

	public EMMessage getMessage(String msgId) {
		synchronized (conversations) {
			for (EMConversation c : conversations.values()) {
				EMMessage m = c.getMessage(msgId);
				if (m != null) return m;
			}
		}
		return null;
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (listeners) {
			listeners.put(listener, Arrays.asList(events));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void notifyListeners(EMNotifierEvent.Event event, Object data) {
		log(event + " " + data);
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (listeners) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet())
				if (e.getValue().contains(event)) targets.add(e.getKey());
		}
		for (EMEventListener l : targets)
			l.onEvent(new EMNotifierEvent(event, data));
	}

	// --- the local store: easemob/<account>.json in the app's files dir; callers hold the conversations lock

	private File storeFile() {
		return new File(new File(context.getFilesDir(), "easemob"), user + ".json");
	}

	private void load() {
		conversations.clear();
		lastSeq = 0;
		File f = storeFile();
		if (user == null || !f.exists()) return;
		try (InputStream in = new FileInputStream(f)) {
			JSONObject jo = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			lastSeq = jo.getLong("lastSeq");
			JSONArray cs = jo.getJSONArray("conversations");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject cj = cs.getJSONObject(i);
				EMConversation c = new EMConversation(cj.getString("user"));
				c.unread = cj.getInt("unread");
				JSONArray ms = cj.getJSONArray("messages");
				for (int j = 0; j < ms.length(); j++)
					c.getAllMessages().add(EMMessage.fromJson(ms.getJSONObject(j), ms.getJSONObject(j).getBoolean("received")));
				conversations.put(c.getUserName(), c);
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "can't read " + f + ": " + e);
		}
	}

	void save() {
		synchronized (conversations) {
			if (user == null) return;
			File f = storeFile();
			try {
				JSONArray cs = new JSONArray();
				for (EMConversation c : conversations.values()) {
					JSONArray ms = new JSONArray();
					synchronized (c.getAllMessages()) {
						for (EMMessage m : c.getAllMessages())
							ms.put(m.toJson());
					}
					cs.put(new JSONObject().put("user", c.getUserName()).put("unread", c.unread).put("messages", ms));
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					out.write(new JSONObject().put("lastSeq", lastSeq).put("conversations", cs).toString().getBytes(StandardCharsets.UTF_8));
				}
			} catch (IOException | JSONException e) {
				Log.e(TAG, "can't write " + f + ": " + e);
			}
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("easemob.session", Context.MODE_PRIVATE);
	}

	// --- the relay

	private JSONArray post(String path, String... fields) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(Constent.Urls.HOST_URL + path).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException(path + ": HTTP " + con.getResponseCode());
			try (InputStream in = con.getInputStream()) {
				String reply = new String(readAll(in), StandardCharsets.UTF_8);
				log(path + " -> " + reply);
				return new JSONArray(reply);
			}
		} finally {
			con.disconnect();
		}
	}

	private static int code(JSONArray reply) throws JSONException {
		return reply.getJSONObject(reply.length() - 1).getInt("code");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private void log(String s) {
		if (debug) Log.d(TAG, s);
	}
}
