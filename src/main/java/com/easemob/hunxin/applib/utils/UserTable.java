/*
 * Resolves a user id to a User in three steps: the in-memory userTable, then dbUserTable (a copy
 * of the tab_cache_users SQLite table loaded on demand), then a server fetch through
 * UserController. Fetched users come back on the main thread through WeakHandler and are put into
 * userTable. The whole memory table is then written to the database. init must run before caching
 * or lookups, and the shared tables are guarded by the UserTable class lock. Listeners are
 * notified after each memory put, and after a database load that changes dbUserTable's size.
 */
package com.easemob.hunxin.applib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.controller.UserController;
import com.belmemex.paoke.databases.SQLitesHelper;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * 用户映射表，本地映射表存储于数据库中，在使用时，用户映射表会首先在内存
 * 中查询，内存中没有则会在硬盘中查询，硬盘中也没有查询到相应用户信息，则
 * 会向服务器请求该用户的信息。
 */
public class UserTable {
    /**
     * What code handed to UserController with a fetch request; WeakHandler acts only on replies
     * that carry this value.
     */
    private static final int HANDLER_WHAT_FETCH_USER = 120;
    private static final String TAG = "UserTable";
    private static UserTable mInstance;

    /**
     * Users put into memory by putUserToCache, including server replies, keyed by user id and
     * checked first by lookups.
     */
    public final SparseArray<User> userTable = new SparseArray<User>();
    /**
     * Rows read from tab_cache_users, keyed by user id; filterUser also uses it to skip ids that
     * are already stored.
     */
    public final SparseArray<User> dbUserTable = new SparseArray<User>();

    private Context mContext;
    /**
     * Set before the first load driven by a lookup, so getUserFromCacheSync loads the database at
     * most once, even if that load finds nothing.
     */
    private boolean isLoadedFromDB;
    private WeakHandler mHandler;
    private UserController mUserController;
    private Vector<OnCacheUserChangedListener> cacheUserChangedListener
            = new Vector<OnCacheUserChangedListener>();

    /**
     * UserTable单例
     */
    public static UserTable getInstance() {
        // The outer lock makes the null check and the creation one step, so threads racing here
        // get a single shared instance.
        synchronized (UserTable.class) {
            if (mInstance == null) {
                synchronized (UserTable.class) {
                    mInstance = new UserTable();
                }
            }
        }

        return mInstance;
    }

    /**
     * 注册缓存用户当发生变化时的监听器
     *
     * @param listener 需要注册的监听器
     */
    public void registerCacheUserChangedListener(OnCacheUserChangedListener
                                                        listener) {
        if (listener != null) {
            // Vector keeps duplicates, so a listener registered twice gets each notification
            // twice, and one unregister removes only one copy.
            cacheUserChangedListener.add(listener);
            // Called once right away, so a new listener can read the current state without waiting
            // for a change.
            listener.onCacheUserChanged();
        }
    }

    /**
     * 反注册缓存用中发生变化时的监听器
     *
     * @param listener 需要反注册的监听器
     */
    public void unregisterCacheUserChangedListener(OnCacheUserChangedListener
                                                           listener) {
        if (listener != null) {
            cacheUserChangedListener.remove(listener);
        }
    }

    /**
     * 需要调用本方法，如果不调用 getUser.. 和 addUser.. 系列函数将会出现
     * 不可恢复的错误
     */
    public void init(Context context) {
        // Keeping the application context avoids holding a shorter-lived context, such as an
        // Activity, for the singleton's whole life.
        mContext = context.getApplicationContext();
    }

    /**
     * 将一个用户信息缓存到内存中
     *
     * @param user 需要缓存的用户
     */
    public synchronized void putUserToCache(User user) {
        if(mContext == null) {
            throw new IllegalStateException("you don't call init method");
        }

        synchronized (UserTable.class) {
            // A user whose id is already present replaces the old entry; a null user fails here
            // with an exception.
            userTable.put(user.getUserId(), user);
            // Listeners run on the caller's thread while the class lock is held, so a listener
            // that blocks delays all other cache access.
            for(OnCacheUserChangedListener listener : cacheUserChangedListener) {
                if(listener != null)
                    listener.onCacheUserChanged();
            }
        }
    }

    /**
     * 同步方式是从缓存中中同步获取一个用户信息，
     * 注意：本函数有可能会阻塞当前线程
     *
     * @param userId 需要获取的用户ID
     */
    public synchronized User getUserFromCacheSync(int userId) {
        if(mContext == null) {
            throw new IllegalStateException("you don't call init method");
        }

        User userInUserTable;
        synchronized (UserTable.class) {
            // Lookup order is memory, then the database copy, then a one-time database load; for
            // example, an id present only in tab_cache_users is found on the first call, after the
            // load.
            userInUserTable = userTable.get(userId);

            if(userInUserTable == null) {
                userInUserTable = dbUserTable.get(userId);
            }

            if(userInUserTable == null && !isLoadedFromDB) {
                synchronized (UserTable.class) {
                    // The flag is set before loading, so a failed or empty load is not retried by
                    // later lookups.
                    isLoadedFromDB = true;
                    loadUserToUserTable(mContext);
                    userInUserTable = dbUserTable.get(userId);
                }
            }
        }

        // A miss returns null now and asks the server; the reply later lands in userTable, so a
        // repeated call can succeed. Every miss sends a new request, even for an id already
        // requested.
        if(userInUserTable == null) {
            addUserFetchUserTask(userId);
        }

        return userInUserTable;
    }

    /**
     * 获取一个用户信息，该方法会从内存中获取用户信息（如果有），如果内存中
     * 没有，则会从硬盘中获取该用户信息（如果有），如果硬盘中也没有，则会向
     * 服务器请求该用户信息
     */
    public synchronized void getUserFromCacheAsync(final int userId, final Handler handler,
                                                   final int what) {
        // The lookup runs on the shared thread pool and the result is posted to the given handler,
        // which is not null-checked here, unlike in cacheAsync.
        PaokeApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Response res = new Response();
                try {
                    res.obj = getUserFromCacheSync(userId);
                    // A null result, including one for an id that is still being fetched from the
                    // server, is reported as unsuccessful.
                    res.isSuccessful = res.obj != null ? true : false;
                } catch (Exception e){
                    res.isSuccessful = false;
                    Log.e(TAG, e);
                } finally {
                    // Posting from finally gives the caller exactly one message, even when the
                    // lookup throws, for example because init was not called.
                    handler.obtainMessage(what, res).sendToTarget();
                }
            }
        });
    }

    private void loadUserToUserTable(Context context){
        int loadBefore = dbUserTable.size();
        ArrayList<User> users = loadUserFromDB(context);
        for(User u : users){
            dbUserTable.put(u.getUserId(), u);
        }

        // Existing ids are overwritten with fresh rows, but listeners are notified only when new
        // ids appear; for example, 3 cached ids and a table holding the same 3 ids leave size 3
        // and send nothing.
        if(dbUserTable.size() != loadBefore) {
            for(OnCacheUserChangedListener listener : cacheUserChangedListener) {
                if(listener != null)
                    listener.onCacheUserChanged();
            }
        }
    }

    private ArrayList<User> loadUserFromDB(Context context){
        // Opens a fresh helper and database on each call, and closes the database before
        // returning.
        SQLiteDatabase databases = new SQLitesHelper(context).getReadableDatabase();
        final String[] columns = {
                "user_name",
                "user_icon",
                "user_id"
        };
        // The column order fixes the cursor indexes read below: 0 is the name, 1 the icon, 2 the
        // id.
        Cursor cursor = databases.query("tab_cache_users",
                columns, null, null, null,null, null);
        ArrayList<User> users = new ArrayList<User>();
        if(cursor != null) {
            while(cursor.moveToNext()){
                User user = new User();
                user.setUserName(cursor.getString(0));
                user.setUserIcon(cursor.getString(1));
                user.setUserId(cursor.getInt(2));

                users.add(user);
            }
            cursor.close();
        }
        databases.close();
        return users;
    }

    /**
     * Changes the given list in place and returns it, dropping users whose id is already stored
     * (in dbUserTable). Each stored id removes one match only, so an id listed twice keeps one copy.
     */
    private ArrayList<User> filterUser(ArrayList<User> needAddUser) {
        for(int i = 0; i<dbUserTable.size(); i++) {
            User user = dbUserTable.get(dbUserTable.keyAt(i));
            User containUser = contain(needAddUser, user);
            if(containUser != null) {
                needAddUser.remove(containUser);
            }
        }

        return needAddUser;
    }

    private User contain(ArrayList<User> users, User user) {
        for(User u : users) {
            // Matches by id only and skips null list entries; returns the first match, or null
            // when there is none.
            if(u != null && u.getUserId() == user.getUserId()) {
                return u;
            }
        }

        return null;
    }

    /**
     * 同步方式将ArrayList中用户信息缓存到本地数据库中
     * 注意：该方法有可能阻塞所在线程，因此最好使用
     * AsyncTask或者HandlerThread等别的线程来执行
     */
    public boolean cacheSync(ArrayList<User> users, Context context) {
       // Blocks on database reads and writes; addUserToDB decides when false is returned.
       return addUserToDB(users, context);
    }

    /**
     * 异步将一个List中的用户信息缓存到本地数据库中
     *
     * @param users 需要缓存的用户信息
     * @param what 处理器处理的内容
     */
    public void cacheAsync(final ArrayList<User> users, final Context context,
                           final Handler handler, final int what) {
        PaokeApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Response res = new Response();
                try {
                    // Exceptions are not logged here; they only make the result false.
                    res.isSuccessful = cacheSync(users, context);
                } catch (Exception e) {
                    res.isSuccessful = false;
                } finally {
                    if (handler != null) {
                        handler.obtainMessage(what, res).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Saves every user currently in userTable on the thread pool, skipping ids that are already in
     * dbUserTable.
     */
    public void cacheNowUserTablesAsync(final Handler handler, final int what) {
        PaokeApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Response res = new Response();
                try {
                    ArrayList<User> users = new ArrayList<User>();
                    // The copy is taken under the class lock so that concurrent puts cannot change
                    // userTable mid-iteration; the slow write then runs outside the lock.
                    synchronized (UserTable.class) {
                        for(int i=0; i < userTable.size(); i++) {
                            User user = userTable.valueAt(i);
                            users.add(user);
                        }
                    }
                    res.isSuccessful = cacheSync(users, mContext);
                } catch (Exception e) {
                    Log.e(TAG, e);
                    res.isSuccessful = false;
                } finally {
                    // onUserInfoObtained passes a null handler, so no message is sent in that
                    // case.
                    if (handler != null) {
                        handler.obtainMessage(what, res).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main looper and holds UserTable only weakly, so pending server replies do not
     * keep it reachable. A collected table or a non-Response object makes it drop the message.
     */
    private static class WeakHandler extends Handler {
        WeakReference<UserTable> outClassRef;

        public WeakHandler(UserTable userTable) {
            super(Looper.getMainLooper());
            outClassRef = new WeakReference<UserTable>(userTable);
        }

        @Override
        public void handleMessage(Message msg) {
            UserTable outClassObj = outClassRef.get();
            if (!(msg.obj instanceof Response) || outClassObj == null) {
                return;
            }

            Response res = (Response) msg.obj;
            switch (msg.what) {
                // Only this what code is handled; failed fetches are ignored, and res.obj is cast
                // to User.
                case UserTable.HANDLER_WHAT_FETCH_USER :
                    if(res.isSuccessful)
                        outClassObj.onUserInfoObtained((User) res.obj);
                    break;
            }
        }
    }

    private boolean addUserToDB(ArrayList<User> users, Context context){
        int affect= 0;
        boolean result = true;

        // Brings dbUserTable up to date before filtering. The flag is not set here, so this load
        // repeats on each call until a lookup sets it.
        synchronized (UserTable.class) {
            if(!isLoadedFromDB) {
                loadUserToUserTable(context);
            }
        }

        SQLiteDatabase databases = new SQLitesHelper(context).getWritableDatabase();
        // filterUser changes the caller's list in place, so already stored ids are removed from
        // it.
        for(User u : filterUser(users)){
            final String[] columns = {
                    "user_name",
                    "user_icon",
                    "user_id"
            };
            ContentValues values = new ContentValues();
            values.put(columns[0], u.getUserName());
            values.put(columns[1], u.getUserIcon());
            values.put(columns[2], u.getUserId());
            // insert returns -1 on failure, and such results are left out of the sum.
            long rowId = databases.insert("tab_cache_users", null, values);
            if(rowId != -1)
                affect += rowId;
        }
        databases.close();

        // False when nothing was inserted, for example with an empty list or one whose ids are all
        // in dbUserTable already; inserted rows are not added to dbUserTable.
        if(affect <= 0)
            result = false;

        return result;
    }

    private void addUserFetchUserTask(int userId) {
        // mContext must already be set by init, because the controller is built from it.
        initHandlerAndController();
        // The what code lets WeakHandler route the controller's reply to onUserInfoObtained.
        mUserController.pushUserInfoTocache(userId, HANDLER_WHAT_FETCH_USER);
    }

    private void initHandlerAndController() {
        // Both objects are created lazily once, then reused for every fetch.
        if(mHandler == null) {
            mHandler = new WeakHandler(this);
        }

        if(mUserController == null) {
            mUserController = new UserController(mContext, mHandler);
        }
    }

    /**
     * Runs on the main thread. The new user goes into memory and notifies listeners, then the
     * whole memory table is saved with no callback.
     */
    private void onUserInfoObtained(User user) {
        putUserToCache(user);
        cacheNowUserTablesAsync(null, -1);
    }

    /**
     * Notified with no arguments, so listeners must query the table again to see what changed.
     */
    public static interface OnCacheUserChangedListener {
        void onCacheUserChanged();
    }
}
