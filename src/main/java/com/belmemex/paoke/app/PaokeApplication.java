/*
 * Sets up the process in onCreate: crash handler, sharing SDK, chat SDK, handler and user
 * controller, network and view helpers, location service, push and image loader, then fires an
 * auto-login broadcast 200 ms later. It also holds process-wide static state: the current user,
 * the work city, a three-thread pool and the listener lists told about changes. Restoring the last
 * user is asynchronous: triedToRestoreUserIfNeed asks UserController, the reply arrives in
 * HandlerCallBack under HANDLER_WHAT_READ_USER, and setUser persists the user and posts
 * onUserChanged to listeners. Location broadcasts move the user's stored location and upload it,
 * and push messages leave one-shot counts in pushPerson.
 */
package com.belmemex.paoke.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.hunxin.applib.controller.HXSDKHelper;
import com.easemob.hunxin.applib.usege.PaokeHXHelper;
import com.easemob.hunxin.applib.utils.UserTable;
import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.LoginController;
import com.belmemex.paoke.controller.UserController;
import com.belmemex.paoke.entities.Latlng;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.entities.WorkCityInfo;
import com.belmemex.paoke.receiver.PushReceiver;
import com.belmemex.paoke.ui.activities.BaseActivity;
import com.belmemex.paoke.ui.activities.MainActivity;
import com.belmemex.paoke.ui.activities.MyActivityLogin;
import com.belmemex.paoke.ui.activities.MyActivityPush;
import com.belmemex.paoke.utils.ActivityManager;
import com.belmemex.paoke.utils.LocationService;
import com.belmemex.paoke.utils.LocationUtils;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.NetUtils;
import com.belmemex.paoke.utils.ViewUtils;
import com.belmemex.paoke.utils.autologinservice.LoginReceiver;
import com.belmemex.paoke.utils.crashcatcher.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class PaokeApplication extends Application{

	public final static String TAG = "PaokeApplication";
	private static PaokeApplication mInstance;
	/**
	 * Message codes that tag asynchronous UserController replies; HandlerCallBack switches on
	 * them.
	 */
	private static final int HANDLER_WHAT_SERIALIZATION_USER = 204;
	private static final int HANDLER_WHAT_READ_USER = 206;
	/**
	 * Created lazily by initHandlerAndUserControllerIfNeed; when created from onCreate it is bound
	 * to the main looper, so posted listener notifications and the delayed auto-login broadcast
	 * run there.
	 */
	private static Handler mHandler;
	private static UserController mUserController ;
	/**当前登录用户 **/
	private static User user;
	/**当前城市信息 **/
	private static WorkCityInfo workCity;
	/** 线程池数量 **/
	public static final int POOL_THREAD_NUMBER = 3;
	/** 应用线程池 **/
	private static final ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(POOL_THREAD_NUMBER );
	/**
	 * Listeners for setUser; adding ignores duplicates, and notification walks the list by index
	 * on the handler's thread.
	 */
	private static final ArrayList<OnUserChangedListener> userChangedListeners = new ArrayList<OnUserChangedListener>();
	private static final ArrayList<OnCityInfoChangedListener> cityInfoChangedListener = new ArrayList<OnCityInfoChangedListener>();
	private LocationChangedReceiver locChangedReceiver;
	
	/**
	 * Null until onCreate assigns it.
	 */
	public static final PaokeApplication getmInstance() {
		return mInstance;
	}

	/**应用启动时间**/
	public static long launchTime =System.currentTimeMillis();
	private static final HXSDKHelper hxSDKHelper = new PaokeHXHelper();
	
	/**
	 * 恢复上次登录的用户
	 */
	private static void triedToRestoreUserIfNeed() {
		// Does nothing if the controller hasn't been created; a successful reply is applied
		// through setUser, a failed one only logged.
		if(mUserController != null){
			mUserController.queryLastUserByStateAsync(2 ,HANDLER_WHAT_READ_USER);
		}
		
	}
	
	/**
	 * Idempotent: each piece is created once. The handler comes first because UserController is
	 * given it, and both need mInstance to be set already.
	 */
	private static void initHandlerAndUserControllerIfNeed(){
		if(mHandler == null){
			mHandler = new HandlerCallBack(mInstance );
		}
		if(mUserController == null){
			mUserController = new UserController(mInstance,mHandler);
		}
	}
	
	public static synchronized User getCurrentUser() {
		return user;
	}

	/**存储本地用户**/
	public  static synchronized void setUser(final User user){
		PaokeApplication.user = user;
		// A non-null user is persisted asynchronously; null just clears the field. Both cases
		// still notify listeners. A user restored by HandlerCallBack passes through here too, so
		// it is written back again.
		if(user != null){
			initHandlerAndUserControllerIfNeed();
			if(mUserController != null)
				mUserController.serializationUserAsync(user, HANDLER_WHAT_SERIALIZATION_USER);
			else
				Log.e(TAG, " When serialization user occur error,userController is null.");
		}
		if(mHandler != null){
			// Listeners are called later, on the handler's thread, not inside this synchronized
			// call; if no handler exists yet nobody is notified. Null entries are skipped.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					int count = userChangedListeners.size();
					for(int i = 0 ; i < count ; i++){
						OnUserChangedListener listener = userChangedListeners.get(i);
						if(listener != null){
							listener.onUserChanged(user);
						}
					}
					
				}
			});
			
		}
	}
	

	public static WorkCityInfo getWorkCity() {
		return workCity;
	}

	public synchronized static final void setWorkCity(WorkCityInfo addr){
		// Unlike setUser, listeners run at once on the caller's thread while the class lock is
		// held.
		PaokeApplication.workCity = addr;
		synchronized (PaokeApplication.class) {
			for(OnCityInfoChangedListener occl : cityInfoChangedListener){
				if(occl != null){
					occl.onCityInfochanged(workCity);
				}
			}
		}
	}
	
	/**
	 * Maps an indent number to a push count; filled by PushPersonNumberListener.
	 */
	private static HashMap<String, Integer> pushPerson = new HashMap<String, Integer>(1);
	
	/**
	 * Returns the count for indentNumber and clears the whole map, so a second call, or a call
	 * with another key, gets null: after put("A", 3), a lookup of "B" returns null and A's count
	 * is gone.
	 */
	public static Integer getTaskPushNumberByIndentNumber(String indentNumber){
		Integer value = pushPerson.get(indentNumber);
		pushPerson.clear();
		return value;
	}
	
	public static boolean isLogind(){
		// True only when a user is set, its state isn't 1 and the chat SDK reports a login;
		// getCurrentUser is read twice, each time under the class lock.
		return getCurrentUser()!= null && getCurrentUser().getState() != 1 && EMChat.getInstance().isLoggedIn();
	}
	
	
	
	/**
	 * 返回到登录界面
	 * @param activity 用于启动的Activity，不能为null
	 * @param extarBundle 带过去的消息，可以为null
	 * @param clearAll 是否结束之前的所有Activity
	 * @param holdHere	是否保留当前Activity
	 */
	public static void returnToLogin(Activity activity, Bundle extarBundle , boolean clearAll , boolean holdHere){
		Intent intent = new Intent(activity,MyActivityLogin.class);
		if(extarBundle != null){
			intent.putExtras(extarBundle);
		}
		if(holdHere){
			intent.putExtra(Constent.IntentKey.TO_LOGIN_ACTIVITY_HOLD_HERE_KEY, holdHere);
		}
		// With clearAll, every tracked activity is finished, except the caller when holdHere is
		// set. finish only schedules closing, so the caller can still start the login screen
		// afterwards.
		if(clearAll){
			ActivityManager manager = ActivityManager.getInstance();
			Iterator<BaseActivity> iterator = manager.iterator();
			while (iterator.hasNext()) {
				BaseActivity next= iterator.next();
				if(next != null){
					if(!holdHere || next != activity ){
						next.finish();
					}
					
				}
			}
		}
		activity.startActivity(intent);
	}
	
	public static ThreadPoolExecutor getThreadPool(){
		return pool;
	}
	
	public static final void addUserChangedListener(OnUserChangedListener userChangedListener){
		if(!userChangedListeners.contains(userChangedListener)){
			userChangedListeners.add(userChangedListener);
		}
		// A new listener gets the current user immediately, on the caller's thread, if isLogind
		// holds; later changes arrive through setUser.
		if(isLogind() && userChangedListener != null){
			userChangedListener.onUserChanged(getCurrentUser());
		}
	}
	
	public static final void removeUserChangedListener(OnUserChangedListener userChangedListener){
		userChangedListeners.remove(userChangedListener);
	}
 
	public static final void addCityInfoChangedListener(OnCityInfoChangedListener cityinfoListener){
		
		// Duplicates are only logged; unlike user listeners, a new city listener is not told the
		// current city.
		if(cityInfoChangedListener.contains(cityinfoListener)){
			Log.d(TAG, "already contain the listener,don't repeat add." );
		}else{
			cityInfoChangedListener.add(cityinfoListener);
		}
	}
	
	public static final void removeCityInfoChangedListener(OnCityInfoChangedListener cityinfoListener){
		cityInfoChangedListener.remove(cityinfoListener);
		
	}
	
	public static interface OnUserChangedListener{
		public abstract void onUserChanged(User u);
	}
	
	public static interface OnCityInfoChangedListener{
		public abstract  void onCityInfochanged(WorkCityInfo workCityInfo);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		long whenOnCreateTime = System.currentTimeMillis();
		// launchTime is set when the class loads, so this measures class load to onCreate.
		Log.e(TAG, "whenOnCreateTime >>>> "+ (whenOnCreateTime - launchTime));
		CrashHandler.getInstance().init(this);
		// Assigned before anything below because HandlerCallBack, UserController and the chat
		// notification intent all use mInstance.
		mInstance = (PaokeApplication) getApplicationContext();
		ShareSDK.initSDK(this);
		initHuanXin();
		// Must precede triedToRestoreUserIfNeed and sendAutoLoginBroadcast, which do nothing
		// without the controller or handler.
		initHandlerAndUserControllerIfNeed();
		NetUtils.init(this);
		ViewUtils.init(this);
		UserTable.getInstance().init(getApplicationContext());
		LocationService.startService(this);
		triedToRestoreUserIfNeed();
		initPushListener();
		JPushInterface.init(getApplicationContext());
		JPushInterface.resumePush(getApplicationContext());
		registerLocationChangedBroadcastReceiver();
		initImageLoader();
		sendAutoLoginBroadcast();
		Log.e(TAG, "init data consume time" + (System.currentTimeMillis() - whenOnCreateTime));
	}

	private void sendAutoLoginBroadcast() {
		if(mHandler != null){
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(LoginReceiver.ACTION_AUTO_LOGIN);
					sendBroadcast(intent);
					
				}
			}, 200);
		}
		
	}

	/**
	 * Finds the name of the running process with pID. getApplicationInfo throws for a name that
	 * isn't an installed package, and the catch skips that entry, so such a process yields null.
	 */
	private String getAppName(int pID) {
		String processName = null;
		android.app.ActivityManager am = (android.app.ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			android.app.ActivityManager.RunningAppProcessInfo info = (android.app.ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// 跳过无法读取的进程
			}
		}
		return processName;
	}
	
	private void initHuanXin(){
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// Only the process whose name equals the package name initializes chat; any other process
		// of the app returns here, leaving chat uninitialized in it.
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase(this.getPackageName())) {
			Log.e(TAG, "enter the service process!");
			return;
		}
		EMChat.getInstance().setAutoLogin(false);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setUseRoster(false);	
		options.setAcceptInvitationAlways(true);//设置邀请人自动加为好友
		options.setShowNotificationInBackgroud(true);
		options.setNotificationEnable(true);
		options.setOnNotificationClickListener(new OnNotificationClickListener() {
			
			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Tapping a chat notification opens MainActivity, reusing it if it is already on
				// top.
				Intent intent = new Intent(mInstance, MainActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				return intent;
			}
		});
		options.setNotifyText(new OnMessageNotifyListener() {
			
			
			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return "通知";
			}
			
			@Override
			public String onNewMessageNotify(EMMessage message) {
				return "一稻发来了一条消息";
			}
			
			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum,
					int messageNum) {
				return "一稻发来了"+messageNum+"条消息";
			}

			@Override
			public int onSetSmallIcon(EMMessage emMessage) {
				return R.drawable.ic_launcher;
			}
			
		});
		EMChatManager.getInstance().setChatOptions(options);
		EMChat.getInstance().init(this);
		EMChat.getInstance().setDebugMode(true);
		// Reached only in the main process, since other processes return before this point.
		registerMessageReceiver();
		
	}
	
	

	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");
		// Three loader threads below normal priority, FIFO order, 5 s connect and 30 s read
		// timeouts, and an unlimited disk cache in imageloader/Cache. The last
		// defaultDisplayImageOptions call is the one kept, so images default to memory and disk
		// caching.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(3)
		.denyCacheImageMultipleSizesInMemory()
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(10 * 1024 * 1024) 
		.diskCacheSize(50 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.diskCacheFileCount(300) 
		.diskCache(new UnlimitedDiscCache(cacheDir))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
		.writeDebugLogs()
		.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build())
		.build();
		ImageLoader.getInstance().init(config);
		
	}
	
	public void exit() {
		
	}
	
	private void registerLocationChangedBroadcastReceiver() {
		locChangedReceiver = new LocationChangedReceiver();
		// Registered through LocalBroadcastManager, so only in-process broadcasts reach it;
		// unregisterLocationChangedBroadcastReceiver must use the same manager.
		LocalBroadcastManager.getInstance(this).registerReceiver(locChangedReceiver, new IntentFilter(LocationService.ACTION_LOCATION_CHANGED));
		
	}
	
	public void unregisterLocationChangedBroadcastReceiver(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(locChangedReceiver);
	}
	
	private class LocationChangedReceiver extends BroadcastReceiver {
		

		@Override
		public void onReceive(Context context, Intent intent) {
			// The first fix is stored as the user's location; after that, only a fix more than 500
			// m from the stored one replaces it and is uploaded.
			if(LocationService.ACTION_LOCATION_CHANGED.equals(intent.getAction())){
			Location loc = intent.getParcelableExtra(LocationService.LOCATION_KEY);
			Log.e(TAG, loc);
			// Nothing happens while no user is set; the user object is changed in place, so every
			// holder of it sees the new location.
			if(user != null){
				if(user.getLocation() == null){
					user.setLocation(new Latlng(loc.getLatitude(), loc.getLongitude(), null));
				}else{
					Latlng preLocation = user.getLocation();
					double distanceWGS84 = LocationUtils.getWGS84Distance(loc.getLatitude(), loc.getLongitude() , preLocation.lat , preLocation.lng);
					//如果两次定位点之间的距离大于500米，则更新定位点。
					if(distanceWGS84 > Constent.MIN_LOCATION_OFFSET){
						user.setLocation(new Latlng(loc.getLatitude(), loc.getLongitude(), null));
						// A fresh controller per upload, sharing mHandler; -1 matches neither case
						// in HandlerCallBack, so a reply tagged with it is ignored there.
						LoginController loginController = new LoginController(getApplicationContext(),mHandler);
						loginController.updateUserLocation(-1, user);
					}
				}
			}
			}
			
		}

	}
	
	private PushPersonNumberListener mPushPersonNumberListener;

	private void initPushListener() {
		mPushPersonNumberListener = new PushPersonNumberListener();
		// Registers a listener with PushReceiver that records push counts in pushPerson.
		PushReceiver.addPushListener(mPushPersonNumberListener);
	}

	private void clearPushListener(){
		
		PushReceiver.clear();
	}
	
	 private void registerMessageReceiver() {
	        NewMessageBroadcastReceiver msgReceiver = new NewMessageBroadcastReceiver();
	        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
	                .getNewMessageBroadcastAction());
	        // Priority 3 on the ordered new-message broadcast; the receiver aborts it, so
	        // lower-priority receivers don't get it.
	        intentFilter.setPriority(3);
	        registerReceiver(msgReceiver, intentFilter);
	    }
	
	
	/**
	 * Holds the application weakly; messages are dropped once it is gone or when obj isn't a
	 * Response.
	 */
	private static class HandlerCallBack extends Handler{

		WeakReference<PaokeApplication> application;
		public HandlerCallBack(PaokeApplication application) {
			this.application = new WeakReference<PaokeApplication>(application);
		}
		@Override
		public void handleMessage(Message msg) {
			PaokeApplication outClassRef = application.get();
			if(outClassRef != null){
				if(msg.obj instanceof Response){
					Response res = (Response) msg.obj;
					switch (msg.what) {
					case HANDLER_WHAT_SERIALIZATION_USER:
						Log.e(TAG, "user sereialization result >>>>> " + res.isSuccessful);
						break;
					case HANDLER_WHAT_READ_USER:
						// Success routes the loaded user through setUser, which persists it and
						// notifies listeners.
						if(res.isSuccessful){	
							setUser((User) res.obj);
						}else{
							Log.e(TAG, "read user failure,because >>> " + res.errorMsg);
						}
						break;

					default:
						break;
					}
					
					
				}
			}
		}
		
	}
	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Takes the broadcast's message id and sender, looks up the stored message and marks it
		 * not acked; for group chat the sender is replaced by the group id.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			abortBroadcast();
			String msgId = intent.getStringExtra("msgid");
			// 发消息的人的username(userid)
			String username = intent.getStringExtra("from");
			// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			message.setAcked(false);
			Log.e(TAG,message.toString());
			EMChatManager.getInstance().getConversation(username);
			// 如果是群聊消息，获取到group id
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			}
			if (!username.equals(username)) {
			}
		}
	}
	private class PushPersonNumberListener extends PushReceiver.SimpleJpushListener{

		@Override
		public void onReceivedMessage(int msgId, String msgTitle,
				String msgContent, HashMap<String, String> extraPiar) {
			// Only messages carrying both an indent number and a push count are kept; the count
			// must parse as an int, otherwise Integer.parseInt throws.
			String indentNumber = extraPiar.get(Constent.INDENT_NUMBER_KEY);
			if(indentNumber != null){
				String pushNumber = extraPiar.get(Constent.PUSH_PERSON_KEY);
				if( pushNumber != null){
					android.app.ActivityManager mActivityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			        // The count is stored only when MyActivityPush is not the top activity of the
			        // front task; getRunningTasks(1).get(0) reads that task.
			        String topActivityClassName = mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();
			        if(!MyActivityPush.class.getName().equals(topActivityClassName)){
			        	pushPerson.put(indentNumber, Integer.parseInt(pushNumber));
			        }else{
			        	Log.e(TAG, "push number activity is running!");
			        }				
				}
			}
		}
		
	}
	
	
}
