/*
 * Opens paoke.db through SQLiteOpenHelper, which calls onCreate when the file does not exist yet
 * and onUpgrade when DB_VERSION is higher than the version stored in the file. All three tables
 * are created together and dropped together, so an upgrade discards every cached user, every local
 * login and every stored conversation.
 */
package com.belmemex.paoke.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, paoke.db:
 * <ul>
 * <li>tab_cache_users (UserTable): names and icons of other users, for chat lists.
 * user_id INTEGER PRIMARY KEY, user_name TEXT, user_icon TEXT.</li>
 * <li>tab_local_users (UserController): the users who signed in on this device, one row each,
 * the whole User object Java-serialized in data. uid INTEGER PRIMARY KEY, state INTEGER (the
 * User's state; 1 = logged out), time INTEGER (ms of the last save), data BLOB. The last user
 * with a state is the row of that state with the greatest time.</li>
 * <li>tab_conversations (ConversationController): pushed conversations kept on the device, the
 * object serialized in data. _id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER (the owning
 * user), type INTEGER (the conversation type), time INTEGER (ms), data BLOB.</li>
 * </ul>
 */
public class SQLitesHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "paoke.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and onUpgrade wipes all tables
	 * instead of migrating them.
	 */
	private static final int DB_VERSION = 1;

	public SQLitesHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tab_cache_users (user_id INTEGER PRIMARY KEY, user_name TEXT, user_icon TEXT)");
		db.execSQL("CREATE TABLE tab_local_users (uid INTEGER PRIMARY KEY, state INTEGER, time INTEGER, data BLOB)");
		db.execSQL("CREATE TABLE tab_conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, type INTEGER, time INTEGER, data BLOB)");
		// The composite index matches queries that filter on uid, or on uid and type together. A
		// filter on type alone cannot use it, because type is not its leading column.
		db.execSQL("CREATE INDEX idx_conversations_uid ON tab_conversations (uid, type)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tab_cache_users");
		db.execSQL("DROP TABLE IF EXISTS tab_local_users");
		db.execSQL("DROP TABLE IF EXISTS tab_conversations");
		// Recreating after the drops gives the same schema as a fresh install. IF EXISTS lets the
		// drops succeed even when a table is missing.
		onCreate(db);
	}
}
