/*
 * Keeps signed-in users on the device. serializationUserAsync serializes on the calling thread and
 * writes on the app's thread pool, and the query calls read the newest row of a state back through
 * Java deserialization. All instances share one SQLitesHelper, made in db() under a class lock.
 * pushUserInfoTocache instead fetches a profile from the server through process and
 * PersonaldataController.parseUser. Each async call sends its Response through send, which drops
 * it when there is no handler.
 */
package com.belmemex.paoke.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.databases.SQLitesHelper;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;

/**
 * The users who signed in on this device (tab_local_users of SQLitesHelper): one row a uid with its
 * state (1 logged out, 2 logged in), the time of the save and the User Java-serialized.
 * connectService is never stored: a restored user has not reached the chat service yet. The async
 * calls send one message what with a Response to the handler, which may be null for the sync call.
 */
public class UserController extends BaseController {
	public static final String TAG = "UserController";
	private static SQLitesHelper sHelper;
	private static Context sHelperContext;

	public UserController(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Saves the user as the last one of its state: 1 when logged out, otherwise 2 (the user set in
	 * the app is the signed-in one). obj is the user.
	 */
	public void serializationUserAsync(final User user, final int what) {
		final Response res = new Response();
		final byte[] data;
		try {
			// Serializing before the pool runs fixes the bytes at the time of the call; a failure
			// here is reported at once and nothing is written.
			data = serialize(user);
		} catch (Exception e) {
			fail(res, e);
			send(what, res);
			return;
		}
		PaokeApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Any state other than 1 is saved as 2, so a user in state 0 counts as logged
					// in.
					save(user.getUserId(), user.getState() == 1 ? 1 : 2, data);
					res.isSuccessful = true;
					res.obj = user;
				} catch (Exception e) {
					fail(res, e);
				} finally {
					send(what, res);
				}
			}
		});
	}

	/**
	 * obj is the user saved last with the state; without one, errorCode is 10008.
	 */
	public void queryLastUserByStateAsync(final int state, final int what) {
		PaokeApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Response res = new Response();
				// The sync query runs on the pool thread; its null covers both a missing row and a
				// read error.
				res.obj = queryLastUserByStateSync(state);
				res.isSuccessful = res.obj != null;
				if (res.obj == null) {
					res.errorCode = STATE_CODE_FAILURE_NOT_DATA;
					res.errorMsg = "no user in state " + state;
				}
				send(what, res);
			}
		});
	}

	/** The user saved last with the state, or null. */
	public User queryLastUserByStateSync(int state) {
		try {
			// ORDER BY time DESC LIMIT 1 picks the row saved last for that state, where time is
			// the save's System.currentTimeMillis.
			Cursor c = db().rawQuery("SELECT data FROM tab_local_users WHERE state = ? ORDER BY time DESC LIMIT 1",
					new String[] { String.valueOf(state) });
			try {
				// No row gives null; a blob that fails to deserialize throws into the catch below
				// and also gives null. The cursor is closed either way.
				return c.moveToFirst() ? (User) new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0))).readObject() : null;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Fetches the profile of uid (PERSONALDATA_URL) for the cache of other users (UserTable):
	 * obj is the User; without such a user errorCode is the server's 10008.
	 */
	public void pushUserInfoTocache(int uid, int what) {
		process(new ProcessResult() {
			@Override
			public void onResult(Response res, String result) throws Exception {
				JSONArray ja = new JSONArray(result);
				res.errorCode = ja.getJSONObject(ja.length() - 1).getInt(CODE_KEY);
				// Only 10000 sets obj and success; any other code leaves obj null and keeps the
				// server's code.
				if (res.errorCode == STATE_CODE_SUCCESSFUL) {
					res.obj = PersonaldataController.parseUser(ja.getJSONObject(0));
					res.isSuccessful = true;
				}
			}
		}, Constent.Urls.PERSONALDATA_URL, what, "uid", String.valueOf(uid));
	}

	private byte[] serialize(User user) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		synchronized (user) {
			// connectService is cleared only while writing and is restored in finally, so the
			// stored copy always reads false and the live user keeps its value even when writing
			// throws. Other code locking the same user never sees the cleared flag.
			boolean connected = user.getConnectService();
			user.setConnectService(false);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(user);
				oos.close();
			} finally {
				user.setConnectService(connected);
			}
		}
		return bos.toByteArray();
	}

	private void save(int uid, int state, byte[] data) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("state", state);
		values.put("time", System.currentTimeMillis());
		values.put("data", data);
		// CONFLICT_REPLACE swaps a conflicting row for the new one, so saving a uid again updates
		// its state, time and data rather than failing.
		db().insertWithOnConflict("tab_local_users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private SQLiteDatabase db() {
		synchronized (UserController.class) {
			Context app = mContext.getApplicationContext();
			// This is a reference check: the helper is made once per application context and
			// shared by all instances.
			if (sHelper == null || sHelperContext != app) {
				sHelper = new SQLitesHelper(app);
				sHelperContext = app;
			}
			return sHelper.getWritableDatabase();
		}
	}

	private void fail(Response res, Exception e) {
		Log.e(TAG, e);
		res.isSuccessful = false;
		res.errorCode = STATE_CODE_FAILURE_CLIENT_EXCEPTION;
		res.errorMsg = e.getMessage();
	}

	private void send(int what, Response res) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, res).sendToTarget();
		}
	}
}
