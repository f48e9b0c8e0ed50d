/*
 * Receives push-service broadcasts, turns each into a string key/value map and fans it out to
 * registered listeners on one Handler thread. onReceive registers three built-in listeners, posts
 * one dispatch task for the intent's action, then unregisters them. Adds, dispatches, removals and
 * clears are all posted to the same Handler, so they run in the order they were posted and never
 * change the list during a dispatch loop. Payloads merge the message body and the extras JSON. Two
 * built-in listeners react to message type 200, with a local notification when the app is not in
 * front, and type 300, with an in-process broadcast carrying a Task.
 */
package com.belmemex.paoke.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.Task;
import com.belmemex.paoke.utils.AndroidUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {
	private final static String TAG = "PushReceiver";
	/**
	 * The static block creates it with Handler's no-argument constructor, so it is bound to the
	 * looper of the thread that first initializes this class. Every list change and every dispatch
	 * is posted here, which runs them one at a time on that thread.
	 */
	private static final Handler handler;
	/**
	 * Modified only inside runnables run by handler, so a dispatch loop running on that same
	 * thread never sees it change mid-iteration.
	 */
	private static final ArrayList<OnReceivedPushMessageListener> mListeners = new ArrayList<OnReceivedPushMessageListener>();
	public static final int PUSH_MESSAGE_TYPE_TASK_RECEIVED = 1;// 任务开始时间被指定
	public static final int PUSH_MESSAGE_TYPE_ADD_FRIEND_REQUEST = 2;// 添加好友请求
	public static final int PUSH_MESSAGE_TYPE_NEWS_COMMENT = 3;// 资讯评论
	public static final int PUSH_MESSAGE_TYPE_ADD_PRAISE = 4;// 点赞
	public static final int PUSH_MESSAGE_TYPE_NEWS_FORWARD = 5;// 转发
	public static final int PUSH_MESSAGE_TYPE_COMMENT_COMMENT = 6;// 评论回复
	public static final int PUSH_MESSAGE_TYPE_CERTIFICATION = 7;// 认证申请处理通知
	public static final int PUSH_MESSAGE_TYPE_FRIEND_PUBLISH_NEWS = 8;// 好友发布了新资讯

	public static final int PUSH_MESSAGE_TYPE_OS = 9;
	public static final int PUSH_MESSAGE_TYPE_ADD_FRIEND_RESPONSE = 10;// 添加好友结果通知
	public static final int PUSH_MESSAGE_TYPE_TASK_CANCEL = 11;// 取消任务

	/**
	 * Of the type constants, only this one and PUSH_MESSAGE_TYPE_TASK_CHANGED are compared in this
	 * class.
	 */
	public static final int PUSH_MESSAGE_TYPE_RECEIVED_TASK = 200;// 收到任务指定任务通知
	private static final int PUSH_MESSAGE_TYPE_TASK_CHANGED = 300;// 任务状态改变 {"messageType":300,"taskNum":3,"taskState":3}
	/**
	 * Key of the message type in the merged map. Its value is a string even when the JSON held a
	 * number, because JSONObject.getString converts it, so listeners parse it with
	 * Integer.parseInt.
	 */
	public final static String PUSH_MESSAGE_TYPE_KEY = "messageType";

	static {
		handler = new PushReceiverHandler();
	}

	/**
	 * Null is ignored. The add is posted rather than done directly, so the listener joins the list
	 * only when the handler runs it and sees only dispatches posted after this call. Adding the
	 * same listener twice makes it receive each event twice.
	 */
	public static final void addPushListener(
			final OnReceivedPushMessageListener listener) {
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mListeners.add(listener);
				}
			});
		}
	}

	/**
	 * Queued like the other list changes, so it removes every listener, including ones registered
	 * elsewhere, but only after any dispatches already queued have run.
	 */
	public static void clear() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mListeners.clear();
			}
		});
	}

	/**
	 * ArrayList.remove drops only the first element that equals the argument. TaskReceivedListener
	 * compares equal by class, so any instance of it removes the first one in the list.
	 */
	public static final void removePushListener(
			final OnReceivedPushMessageListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mListeners.remove(listener);
			}
		});
	}

	/**
	 * Reads the list directly rather than through handler, so it reflects only adds and removes
	 * that have already run, not those still queued.
	 */
	private static boolean contain(String className) {
		for (OnReceivedPushMessageListener listener : mListeners) {
			if (listener != null && listener.getClass().getName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runnables given to post() are run by Handler's own dispatch without reaching handleMessage,
	 * so this override acts only on messages sent with a Runnable in obj.
	 */
	private static class PushReceiverHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Runnable) {
				((Runnable) msg.obj).run();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// New listener instances are made for each broadcast so that each holds this call's
		// context.
		TaskReceivedListener taskMessageListener = new TaskReceivedListener(
				context);
		RemoteTaskStateChangedListener remoteTaskStateChangedListener = new RemoteTaskStateChangedListener(
				context);
		LocalPushReceiverListener localPushReceiverListener = new LocalPushReceiverListener(context);
		
		// The adds are queued before the dispatch posted below and the removals after it, so these
		// three listeners receive this broadcast's event and are gone before the next broadcast's
		// dispatch runs.
		addPushListener(taskMessageListener);
		addPushListener(remoteTaskStateChangedListener);
		addPushListener(localPushReceiverListener);
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "推送>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bundle);
		// Each branch posts at most one dispatch. An opened notification or an unknown action
		// dispatches nothing, yet the listeners are still added and removed.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			postRegistrationId(regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			postMessage(bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			postNotifycation(bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// 通知被打开时不做处理
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			// The clicked callback is reached from the rich-push callback action, not from the
			// notification-opened action.
			postOnNotificationClicked(bundle);

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			postConnectStatusChanged(connected);
		} else {
			Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
		removePushListener(taskMessageListener);
		removePushListener(remoteTaskStateChangedListener);
		removePushListener(localPushReceiverListener);
	}

	/**
	 * The bundle is read when the runnable runs, not when it is posted. If the extras are not
	 * valid JSON the map stays empty and the listeners are still called. The notification id is 0
	 * when the bundle lacks it.
	 */
	private void postOnNotificationClicked(final Bundle bundle) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String message = bundle
						.getString(JPushInterface.EXTRA_MESSAGE);
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				int notifycationId = bundle
						.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				String notifycationTitle = bundle
						.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);

				HashMap<String, String> pair = new HashMap<String, String>();
				try {
					JSONObject jo = new JSONObject(extras);
					Iterator<String> keys = jo.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						pair.put(key, jo.getString(key));
					}
				} catch (JSONException e) {
					com.belmemex.paoke.utils.Log.e(TAG, e);
				}

				for (OnReceivedPushMessageListener listener : mListeners) {
					if (listener != null) {
						listener.onNotificationClicked(notifycationId,
								notifycationTitle, message, pair);
					}
				}
			}
		});
	}

	/**
	 * Builds the map from the extras JSON only; the message body is passed through as
	 * notifyContent unparsed.
	 */
	private void postNotifycation(final Bundle bundle) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				String message = bundle
						.getString(JPushInterface.EXTRA_MESSAGE);
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				int notifycationId = bundle
						.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				String notifycationTitle = bundle
						.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);

				HashMap<String, String> pair = new HashMap<String, String>();
				try {
					JSONObject jo = new JSONObject(extras);
					Iterator<String> keys = jo.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						pair.put(key, jo.getString(key));
					}
				} catch (JSONException e) {
					com.belmemex.paoke.utils.Log.e(TAG, e);
				}
				Log.e(TAG, "received notification >>>> pair " + pair);
				for (OnReceivedPushMessageListener listener : mListeners) {
					if (listener != null) {
						listener.onReceivedNotifycation(notifycationId,
								notifycationTitle, message, pair);
					}
				}
			}
		});
	}

	/**
	 * The message body is parsed as JSON first and the extras JSON is merged on top, so a key
	 * present in both takes the extras value. Example: body
	 * {"messageType":300,"taskNum":3,"taskState":3} with empty extras {} yields messageType "300",
	 * taskNum "3" and taskState "3". A body that is not JSON leaves only the extras keys.
	 */
	private void postMessage(final Bundle bundle) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String message = bundle
						.getString(JPushInterface.EXTRA_MESSAGE);
				Log.e(TAG, "Message >>>> " + message);
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.e(TAG, "extras >>>> " + extras);
				String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
				HashMap<String, String> pair = new HashMap<String, String>();
				try {
					JSONObject jo = new JSONObject(message);
					Iterator<String> keys = jo.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						pair.put(key, jo.getString(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// When the string id is missing or not numeric, the int id stays 0 while the raw
				// string is still passed on.
				int msgIntId = 0;
				try {
					Log.e(TAG, "msg Id >>>>> " + msgId);
					msgIntId = Integer.parseInt(msgId);
				} catch (Exception e) {
				}
				try {
					JSONObject jo = new JSONObject(extras);
					Iterator<String> keys = jo.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						pair.put(key, jo.getString(key));
					}
				} catch (JSONException e) {
					com.belmemex.paoke.utils.Log.e(TAG, e);
				}
				Log.e(TAG, "received push message >>>> pair " + pair);
				Log.e(TAG, "本次需要派发的 监听器有 >>> " + mListeners);
				for (OnReceivedPushMessageListener listener : mListeners) {
					if (listener != null) {
						// The string id goes into the msgTitle parameter and the raw body into
						// msgContent, so a listener that shows the title, such as
						// TaskReceivedListener, shows the id text.
						listener.onReceivedMessage(msgIntId, msgId, message,
								pair);
					}
				}
			}
		});
	}

	/**
	 * Each listener gets the id exactly as read from the bundle, which is null when the extra is
	 * absent.
	 */
	private void postRegistrationId(final String registrationId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (OnReceivedPushMessageListener listener : mListeners) {
					if (listener != null) {
						listener.onRegisted(registrationId);
					}
				}
			}
		});
	}

	private void postConnectStatusChanged(final boolean isConnected) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (OnReceivedPushMessageListener listener : mListeners) {
					if (listener != null) {
						listener.onConnectStatusChanged(isConnected);
					}
				}
			}
		});
	}

	/**
	 * Acts only on type 200. When the app is not in the foreground it raises a system notification
	 * built from the message; otherwise it does nothing.
	 */
	private static class TaskReceivedListener extends SimpleJpushListener {
		private final Context mContext;

		public TaskReceivedListener(Context context) {
			mContext = context;
		}

		@Override
		public void onReceivedMessage(int msgId, String msgTitle,
				String msgContent, HashMap<String, String> extraPiar) {
			String type = extraPiar.get(PUSH_MESSAGE_TYPE_KEY);
			if (type != null
					&& PUSH_MESSAGE_TYPE_RECEIVED_TASK == Integer
							.parseInt(type)) {
				boolean appIsForeground = AndroidUtils
						.appIsForeground(mContext);
				if (appIsForeground) {
					Log.e(TAG,
							"current app is foreground.so not execute nothing operator");
				} else {
					Log.e(TAG,
							"current app is running background or not running. so send notification.");
					sendLocalNotification(msgTitle, msgContent, extraPiar);
				}
			} else {
				com.belmemex.paoke.utils.Log.e(TAG, String
						.format("received push message. but got message type %s not pattern expect message type % d",
								type, PUSH_MESSAGE_TYPE_RECEIVED_TASK));
			}
		}

		/**
		 * Every pair is copied as a string into the notification's extras, so whatever opens the
		 * notification can read the same keys.
		 */
		private void sendLocalNotification(String msgTitle, String msgContent,
				HashMap<String, String> extraPiar) {
			Log.e(TAG, "sendLocalNotification  >>>> " + extraPiar);
			Bundle bundle = new Bundle();

			// 把附加键值对逐个写入 Bundle, 通知的 extras 带上每一对
			for (String key : extraPiar.keySet()) {
				bundle.putString(key, extraPiar.get(key));
			}

			Notification notification = new NotificationCompat.Builder(mContext)
					.addExtras(bundle).setContentTitle(msgTitle)
					.setContentText(msgContent)
					.setSmallIcon(R.drawable.ic_launcher).build();
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 100 means each new notification replaces the previous one instead of
			// stacking.
			notificationManager.notify(100, notification);
		}

		/**
		 * Equality by class alone makes every TaskReceivedListener equal to every other, so
		 * removing with a fresh instance still removes one already in the list. hashCode follows
		 * the same rule to stay consistent with equals.
		 */
		@Override
		public boolean equals(Object o) {
			return this == o || (o != null && getClass() == o.getClass());
		}

		@Override
		public int hashCode() {
			return getClass().hashCode();
		}
	}

	/**
	 * Acts only on type 300. It parses taskNum and taskState into a Task and sends it through
	 * LocalBroadcastManager, so only receivers in this process get it.
	 */
	private static class RemoteTaskStateChangedListener extends
			SimpleJpushListener {
		private final Context mContext;

		public RemoteTaskStateChangedListener(Context context) {
			mContext = context;
		}

		@Override
		public void onReceivedMessage(int msgId, String msgTitle,
				String msgContent, HashMap<String, String> extraPiar) {
			String type = extraPiar.get(PUSH_MESSAGE_TYPE_KEY);
			if (type != null
					&& Integer.parseInt(type) == PUSH_MESSAGE_TYPE_TASK_CHANGED) {// 任务状态改变
				// If either key is missing or not numeric, parseInt throws, the exception is
				// logged and no broadcast goes out. Example: taskNum "3" and taskState "3" give a
				// Task with id 3 and state 3.
				try {

					String taskNum = extraPiar.get("taskNum");
					String taskState = extraPiar
							.get("taskState");
					Task task = new Task();
					task.setTaskId(Integer.parseInt(taskNum));
					task.setTaskState(Integer.parseInt(taskState));

					Intent intent = new Intent(Constent.BroadCastReceiverAction.ACTION_TASK_STATE_CHANGED);
					intent.putExtra(Constent.BroadCastReceiverAction.DataKey.TASK_KEY, (Serializable) task);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							intent);
					Log.e(TAG, "task state changed broadcast send done.");
				} catch (Exception e) {
					com.belmemex.paoke.utils.Log.e(TAG, e);
				}
			} else {
				Log.e(TAG,
						String.format(
								"don't a task change message. because task chnage message type is %d,but now message type is %s",
								PUSH_MESSAGE_TYPE_TASK_CHANGED, type));
			}
		}
	}

	/**
	 * The callbacks are invoked on the handler's thread, one listener after another in list order,
	 * and only for non-null entries.
	 */
	public interface OnReceivedPushMessageListener {
		/**
		 * 注册成功之后，将以极光推送服务端生成的 RegistrationId 作为参数回调此方法
		 * 
		 * @param registrationId
		 *            服务端生成的唯一ID，标识当前这台手机
		 */
		public void onRegisted(String registrationId);

		/**
		 * 通知栏消息
		 * 
		 * @param notifyId
		 *            通知ID
		 * @param notifyTitle
		 *            通知标题
		 * @param notifyContent
		 *            通知内容
		 * @param extraPiar
		 *            附加key-value
		 */
		public void onReceivedNotifycation(int notifyId, String notifyTitle,
				String notifyContent, HashMap<String, String> extraPiar);

		/**
		 * 自定义消息(穿透消息)
		 * 
		 * @param msgId
		 *            消息ID
		 * @param msgTitle
		 *            消息标题
		 * @param msgContent
		 *            消息内容
		 * @param extraPiar
		 *            附加key-value
		 */
		public void onReceivedMessage(int msgId, String msgTitle,
				String msgContent, HashMap<String, String> extraPiar);

		/**
		 * 连接到极光推送服务器状态改变
		 * 
		 * @param isConnected
		 *            true-已经连接到极光推送服务器，false未连接到极光推送服务器
		 */
		public void onConnectStatusChanged(boolean isConnected);

		/**
		 * 通知被点击了
		 * 
		 * @param notifyId
		 *            通知ID
		 * @param notifyTitle
		 *            通知标题
		 * @param notifyContent
		 *            通知内容
		 * @param extraPiar
		 *            附加key-value
		 */
		public void onNotificationClicked(int notifyId, String notifyTitle,
				String notifyContent, HashMap<String, String> extraPiar);
	}

	/**
	 * A no-op adapter, so a listener overrides only the callbacks it needs. Both built-in task
	 * listeners extend it and override only onReceivedMessage.
	 */
	public static class SimpleJpushListener implements
			OnReceivedPushMessageListener {

		@Override
		public void onRegisted(String registrationId) {
		}

		@Override
		public void onReceivedNotifycation(int notifyId, String notifyTitle,
				String notifyContent, HashMap<String, String> extraPiar) {
		}

		@Override
		public void onReceivedMessage(int msgId, String msgTitle,
				String msgContent, HashMap<String, String> extraPiar) {
		}

		@Override
		public void onConnectStatusChanged(boolean isConnected) {
		}

		@Override
		public void onNotificationClicked(int notifyId, String notifyTitle,
				String notifyContent, HashMap<String, String> extraPiar) {
		}
	}
}
