/*
 * Friend and message calls go through TaskController.send and NewsController.page, each handing
 * one Response to the Handler under the caller's what. The device-side calls run on the
 * application thread pool through runAsync, reading and writing tab_conversations through save and
 * query, which share one SQLitesHelper cached per application context. save stamps each row with
 * the current time, so query lists the latest saved conversation first. save also updates before
 * inserting, under the class lock, so a user keeps one row per conversation type.
 * getLocalConversationUnreadNumber joins the two sides, merging the server's unread counts into
 * the kept rows.
 */
package com.belmemex.paoke.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmemex.paoke.R;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.databases.SQLitesHelper;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.entities.FriendsMessage;
import com.belmemex.paoke.entities.LocalConversationMessage;
import com.belmemex.paoke.entities.NewsConversation;
import com.belmemex.paoke.entities.OSConversation;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.receiver.PushReceiver;
import com.belmemex.paoke.utils.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friends (list, request, answer) and the system messages of the conversation list: the details of
 * a conversation, the unread numbers, and the conversations kept on the device (tab_conversations
 * of SQLitesHelper: one row a user and conversation type, the conversation parcelled). The request
 * and reply fields are listed in stubserver.FriendApi. Every call sends one Response.
 */
public class ConversationController extends BaseController {
	public static final String TAG = "ConversationController";
	/**
	 * Shared by all instances and rebuilt by db() when the application context changes; guarded by
	 * the class lock together with sHelperContext.
	 */
	private static SQLitesHelper sHelper;
	private static Context sHelperContext;

	public ConversationController(Context context, Handler handler) {
		super(context, handler);
	}

	/** obj ArrayList of User, never null (empty when there are none, errorCode 10008, or on failure). */
	public void getFriendList(int uid, int what) {
		// Uses paged(0) and ListReply(true), as in NearbyController's user list; no page is sent,
		// so the Response carries page 0.
		TaskController.send(mHandler, what, TaskController.paged(0), new TaskController.ListReply(true),
				Constent.Urls.GET_FRIEND_LIST_URL, TaskController.args("uid", uid));
	}

	/** Asks friendUid to be a friend, with a note. 10002 friends already or asked before, 10003 oneself. */
	public void addFriend(int uid, int friendUid, String note, int what) {
		// The Reply leaves obj null: a success carries nothing beyond the code.
		TaskController.send(mHandler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) {
				return null;
			}
		}, Constent.Urls.ADD_FRIEND_REQUEST_URL, TaskController.args("uid", uid, "frienduid", friendUid, "note", note));
	}

	/** Agrees to or rejects the request; obj the message with its new friendOperatorState. 10002 handled before. */
	public void handleFriendsRequest(boolean agree, final FriendsMessage message, int what) {
		// uid is the request's receiver, who is the user answering it; the reply's first object
		// holds the new state, which is written into the caller's message and returned as obj.
		TaskController.send(mHandler, what, new Response(), new TaskController.Reply() {
			@Override
			Object data(JSONArray ja) throws JSONException {
				message.setFriendOperatorState(ja.getJSONObject(0).getInt("state"));
				return message;
			}
		}, Constent.Urls.HANDLE_FRIENDS_REQUST, TaskController.args("uid", message.getToUserId(), "id", message.getId(),
				"agree", agree ? 1 : 0));
	}

	/**
	 * The messages of a conversation (queryCode 1 friends, 2 tasks, 3 certifications, 4 all system
	 * ones), newest first: obj ArrayList of LocalConversationMessage (FriendsMessage for a request),
	 * addtinal the page, errorCode 10000 for a page of items, 10008 for an empty page (the end).
	 */
	public void getConversationDetailsList(String url, int uid, int queryCode, int page, int what) {
		// Delegates to NewsController.page with kind MESSAGES, which parses each item with
		// parseMessage below.
		NewsController.page(mHandler, what, page, NewsController.MESSAGES, url, "uid", uid, "querycode", queryCode, "page", page);
	}

	/**
	 * Fetches the unread numbers of the user's messages and keeps them in the conversations on the
	 * device: a conversation with unread messages is saved, one kept before gets its new number.
	 * obj ArrayList of the conversations saved.
	 */
	public void getLocalConversationUnreadNumber(final int uid, int what) {
		TaskController.send(mHandler, what, new Response(), new ProcessResult() {
			@Override
			public void onResult(Response res, String result) throws Exception {
				// The reply is an array of message items followed by one object holding the code.
				JSONArray ja = new JSONArray(result);
				res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(CODE_KEY);
				// Other codes return without setting obj; 10008 with no items still goes on, so
				// every kept conversation is reset to 0 below.
				if (res.errorCode != STATE_CODE_SUCCESSFUL && res.errorCode != STATE_CODE_FAILURE_NOT_DATA) return;
				// Keyed by conversation type in first-seen order, several message types fold into
				// one conversation: for example, 3 unread comments and 2 unread praises give one
				// NewsConversation with 5.
				LinkedHashMap<Integer, Conversation> sums = new LinkedHashMap<Integer, Conversation>();
				for (int i = 0; i < ja.length() - 1; i++) {
					JSONObject o = ja.getJSONObject(i);
					Conversation c = createConversationByType(o.getInt("messageType"));
					// Message types outside createConversationByType's switch are skipped.
					if (c == null) continue;
					if (!sums.containsKey(c.getConversationType())) sums.put(c.getConversationType(), c);
					c = sums.get(c.getConversationType());
					c.setUnreadNumber(c.getUnReadNumber() + o.getInt("noReadNum"));
				}
				ArrayList<Integer> kept = new ArrayList<Integer>();
				// A kept conversation that is absent from the server's counts is given 0 and saved
				// back; one that is present is replaced by the fresh object carrying the server's
				// count.
				for (Conversation c : query(uid)) {
					kept.add(c.getConversationType());
					if (!sums.containsKey(c.getConversationType())) {
						c.setUnreadNumber(0);
						sums.put(c.getConversationType(), c);
					}
				}
				ArrayList<Conversation> saved = new ArrayList<Conversation>();
				// Only types with unread messages or an existing row are written, so a listed type
				// with 0 unread and no row adds no row.
				for (Conversation c : sums.values())
					if (c.getUnReadNumber() > 0 || kept.contains(c.getConversationType())) {
						save(uid, c, true);
						saved.add(c);
					}
				res.obj = saved;
				res.isSuccessful = true;
			}
		}, Constent.Urls.GET_CONVERSATION_UNREAD_NUMBER, TaskController.args("uid", uid));
	}

	/**
	 * The conversation a pushed message of the type (PushReceiver's 1 to 11) belongs to: the news
	 * one for comments, praise, forwards, replies and friends' posts, the system one for the rest;
	 * null for other types.
	 */
	public Conversation createConversationByType(int type) {
		// Two conversations cover all eleven push types, so counts and rows are kept per
		// conversation rather than per message type.
		switch (type) {
		case PushReceiver.PUSH_MESSAGE_TYPE_NEWS_COMMENT:
		case PushReceiver.PUSH_MESSAGE_TYPE_ADD_PRAISE:
		case PushReceiver.PUSH_MESSAGE_TYPE_NEWS_FORWARD:
		case PushReceiver.PUSH_MESSAGE_TYPE_COMMENT_COMMENT:
		case PushReceiver.PUSH_MESSAGE_TYPE_FRIEND_PUBLISH_NEWS:
			return new NewsConversation();
		case PushReceiver.PUSH_MESSAGE_TYPE_TASK_RECEIVED:
		case PushReceiver.PUSH_MESSAGE_TYPE_ADD_FRIEND_REQUEST:
		case PushReceiver.PUSH_MESSAGE_TYPE_CERTIFICATION:
		case PushReceiver.PUSH_MESSAGE_TYPE_OS:
		case PushReceiver.PUSH_MESSAGE_TYPE_ADD_FRIEND_RESPONSE:
		case PushReceiver.PUSH_MESSAGE_TYPE_TASK_CANCEL:
			return new OSConversation();
		default:
			return null;
		}
	}

	/** Keeps the conversation of ownerUid (one a type, the latest replaces it); obj the conversation, addtinal ownerUid. */
	public void saveConversationRecordAsync(final Conversation conversation, final int ownerUid, int what) {
		// obj and addtinal are set after the write, so if save throws, runAsync sends the
		// client-exception Response without them.
		runAsync(what, new Job() {
			@Override
			boolean run(Response res) {
				save(ownerUid, conversation, true);
				res.obj = conversation;
				res.addtinal = ownerUid;
				return true;
			}
		});
	}

	/** obj ArrayList of the user's conversations kept, the latest saved first (never null). */
	public void queryConversationsByUserIdAsync(final int uid, int what) {
		runAsync(what, new Job() {
			@Override
			boolean run(Response res) {
				// query returns an empty list, never null, when the user has no rows.
				res.obj = query(uid);
				return true;
			}
		});
	}

	/** Stores a kept conversation's new state (its unread number); obj the conversation. 10008 none kept. */
	public void updateConversationAsync(final int uid, final Conversation conversation, int what) {
		runAsync(what, new Job() {
			@Override
			boolean run(Response res) {
				res.obj = conversation;
				// With insert false, a user with no row of this type gets false, which runAsync
				// turns into 10008.
				return save(uid, conversation, false);
			}
		});
	}

	/** Drops the user's conversation of the type; addtinal the type, obj the number of rows dropped. */
	public void deleteConversationAsync(final int uid, final int type, int what) {
		runAsync(what, new Job() {
			@Override
			boolean run(Response res) {
				res.addtinal = type;
				// delete returns the number of matching rows, 0 when none is kept, and that number
				// is boxed into obj.
				res.obj = db().delete("tab_conversations", "uid = ? AND type = ?",
						new String[] { String.valueOf(uid), String.valueOf(type) });
				return true;
			}
		});
	}

	/** A message of a conversation's list: a FriendsMessage for a friend request, else a SystemMessage. */
	static LocalConversationMessage parseMessage(JSONObject o) throws JSONException {
		// The sender is optional; without one, a SystemMessage gets the system icon and title
		// below.
		JSONObject from = o.optJSONObject("user");
		User user = from == null ? null : TaskController.parseUser(from);
		LocalConversationMessage message;
		if (o.getInt("messageType") == PushReceiver.PUSH_MESSAGE_TYPE_ADD_FRIEND_REQUEST) {
			FriendsMessage request = new FriendsMessage();
			request.setId(o.getInt("id"));
			request.setFromUser(user);
			request.setToUserId(o.getInt("uid"));
			// optInt gives 0 when the reply has no state.
			request.setFriendOperatorState(o.optInt("state"));
			message = request;
		} else {
			message = new SystemMessage();
		}
		if (user != null) {
			message.setIcon(user.getUserIcon());
			message.setTitle(user.getUserName());
		} else if (message instanceof SystemMessage) {
			message.setIcon(R.drawable.icon_conversation_os_msg);
			// The source types are switched from the defaults (3 and 10) because icon and title
			// now hold resource ids.
			message.setIconSourceType(1);
			message.setTitle(R.string.os_msg);
			message.setTitleSourceType(11);
		}
		message.setType(o.getInt("messageType"));
		message.setContent(o.optString("text"));
		// Seconds become milliseconds, for example 90 becomes 90000; a missing time gives 0.
		message.setTime(o.optLong("time") * 1000);
		// read true gives state 1; false or a missing value gives 0.
		message.setState(o.optBoolean("read") ? 1 : 0);
		return message;
	}

	/**
	 * Runs on a pool thread inside runAsync; anything it throws becomes a client-exception
	 * Response.
	 */
	private abstract class Job {
		/** fills res; false for no such record (10008) */
		abstract boolean run(Response res);
	}

	/**
	 * The finally sends exactly one message per call, whether the job returned or threw;
	 * isSuccessful is the job's return value.
	 */
	private void runAsync(final int what, final Job job) {
		PaokeApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Response res = new Response();
				try {
					res.isSuccessful = job.run(res);
					if (!res.isSuccessful) res.errorCode = STATE_CODE_FAILURE_NOT_DATA;
				} catch (Exception e) {
					Log.e(TAG, e);
					res.isSuccessful = false;
					res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
					res.errorMsg = e.getMessage();
				} finally {
					mHandler.obtainMessage(what, res).sendToTarget();
				}
			}
		});
	}

	/** Writes the conversation over the user's row of its type, or adds the row when insert is true; false when none was written. */
	private boolean save(int uid, Conversation conversation, boolean insert) {
		// The parcel comes from the pool and is recycled in finally, even when writing throws.
		Parcel parcel = Parcel.obtain();
		try {
			// writeParcelable records the class name before the data, which lets query's
			// readParcelable rebuild the right Conversation subclass; the cast throws if the
			// conversation is not Parcelable.
			parcel.writeParcelable((Parcelable) conversation, 0);
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("type", conversation.getConversationType());
			// The save time orders query's results, newest first.
			values.put("time", System.currentTimeMillis());
			values.put("data", parcel.marshall());
			// Update-then-insert runs under the class lock, so two threads saving the same user
			// and type cannot both find no row and insert two.
			synchronized (ConversationController.class) {
				SQLiteDatabase db = db();
				// Short-circuit: the insert runs only when no row was updated and insert is true.
				return db.update("tab_conversations", values, "uid = ? AND type = ?", new String[] { String.valueOf(uid),
						String.valueOf(conversation.getConversationType()) }) > 0
						|| insert && db.insert("tab_conversations", null, values) != -1;
			}
		} finally {
			parcel.recycle();
		}
	}

	private ArrayList<Conversation> query(int uid) {
		ArrayList<Conversation> list = new ArrayList<Conversation>();
		Cursor c = db().rawQuery("SELECT data FROM tab_conversations WHERE uid = ? ORDER BY time DESC",
				new String[] { String.valueOf(uid) });
		try {
			while (c.moveToNext()) {
				byte[] data = c.getBlob(0);
				Parcel parcel = Parcel.obtain();
				try {
					parcel.unmarshall(data, 0, data.length);
					// unmarshall leaves the position at the end, so it is rewound before reading.
					parcel.setDataPosition(0);
					list.add((Conversation) parcel.readParcelable(Conversation.class.getClassLoader()));
				} finally {
					parcel.recycle();
				}
			}
		} finally {
			// Closed in finally so a failing row read does not leak the cursor.
			c.close();
		}
		return list;
	}

	private SQLiteDatabase db() {
		synchronized (ConversationController.class) {
			Context app = mContext.getApplicationContext();
			// The helper is rebuilt only when the application context differs from the cached one;
			// getWritableDatabase is called each time under the lock.
			if (sHelper == null || sHelperContext != app) {
				sHelper = new SQLitesHelper(app);
				sHelperContext = app;
			}
			return sHelper.getWritableDatabase();
		}
	}

	/**
	 * A message of a conversation's list other than a friend request (getRoughlyType 1: the list's
	 * plain row). Icon and title are the sender's (URL, name) or the system's (resource ids).
	 */
	public static class SystemMessage implements LocalConversationMessage {
		public static final int ROUGHLY_TYPE_SYSTEM = 1;
		private Object icon, title, content;
		/**
		 * The defaults stay when the message has a sender's icon and title; parseMessage sets 1
		 * and 11 when it stores resource ids.
		 */
		private int iconSourceType = 3, titleSourceType = 10, contentSourceType = 10, type, state;
		private long time;

		@Override
		public void onInit(Context context) {
		}

		@Override
		public int getContentSourceType() {
			return contentSourceType;
		}

		@Override
		public void setContentSourceType(int type) {
			contentSourceType = type;
		}

		@Override
		public void setTitleSourceType(int type) {
			titleSourceType = type;
		}

		@Override
		public void setIconSourceType(int type) {
			iconSourceType = type;
		}

		@Override
		public void setContent(Object content) {
			this.content = content;
		}

		@Override
		public void setTitle(Object title) {
			this.title = title;
		}

		@Override
		public void setIcon(Object icon) {
			this.icon = icon;
		}

		@Override
		public Object getIcon() {
			return icon;
		}

		@Override
		public int getIconSourceType() {
			return iconSourceType;
		}

		@Override
		public Object getTitle() {
			return title;
		}

		@Override
		public int getTitleSourceType() {
			return titleSourceType;
		}

		@Override
		public Object getContent() {
			return content;
		}

		@Override
		public void setType(int type) {
			this.type = type;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public int getRoughlyType() {
			return ROUGHLY_TYPE_SYSTEM;
		}

		@Override
		public long getTime() {
			return time;
		}

		@Override
		public void setTime(long time) {
			this.time = time;
		}

		@Override
		public int getState() {
			return state;
		}

		@Override
		public void setState(int state) {
			this.state = state;
		}
	}
}
