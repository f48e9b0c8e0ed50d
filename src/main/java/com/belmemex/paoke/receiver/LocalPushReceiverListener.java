/*
 * Turns incoming push messages into locally saved conversation records and reports successful
 * saves to one statically registered listener. For the handled types, onReceivedMessage reads the
 * message type from the extras, lazily creates a WeakHandler and a ConversationController, builds
 * a Conversation, sets its unread count and starts an asynchronous save. The controller reports
 * back through the handler, which forwards a successful result to whatever listener is registered
 * at that moment. The listener slot is static, so every instance shares it and each registration
 * replaces the previous one.
 */
package com.belmemex.paoke.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belmemex.paoke.controller.ConversationController;
import com.belmemex.paoke.entities.Conversation;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 本地推送消息处理能力. 
 * 注意：将相关的需要在Handler中运行的东西放到其中,尽量不要在此处处理逻辑 <br>
 * @see PushReceiver.SimpleJpushListener
 */
public class LocalPushReceiverListener extends PushReceiver.SimpleJpushListener {
	public static final String TAG = "LocalPushReceiverListener";
	private final Context mContext;
	private ConversationController mConversationController;
	private WeakHandler mHandler;
	/**
	 * Single slot shared by all instances; while it is null, save results are only logged.
	 */
	public static OnLocalPushConversationChangedListener mOnLocalPushConversationChangedListener;
	/**
	 * The what value used to tag save results; it is the only code WeakHandler acts on.
	 */
	public static final int HANDLER_WHAT_SAVE_CONVERSATION = 204;
	
	public LocalPushReceiverListener(Context context){
		mContext = context;
	}
	
	/**注册本地消息事件监听器*/
	public static void registerOnLocalPushConversationChangedListener(OnLocalPushConversationChangedListener localPushConversationChangedListener){
		mOnLocalPushConversationChangedListener = localPushConversationChangedListener;
		Log.e(TAG,"register >>>> localPushConversationChangedListener >>> "+localPushConversationChangedListener);
	}
	/**反注册本地消息时间监听器*/
	public static void unregisterOnLocalPushConversationChangedListener(){
		mOnLocalPushConversationChangedListener = null;
		Log.e(TAG,"unregister >>>> localPushConversationChangedListener >>> "+mOnLocalPushConversationChangedListener);
	}
	
	/**在需要的时候,才初始化Handler*/
	private void initHandlerAndControllerIfNeed(){
		// Handler's no-argument constructor binds to the calling thread's Looper, so the first
		// handled message must arrive on a thread with a Looper or construction throws.
		if(mHandler == null){
			mHandler = new WeakHandler(this);
		}
		if(mConversationController == null){
			// Created after the handler because the controller is given it to deliver its results.
			mConversationController = new ConversationController(mContext, mHandler);
		}
	}
	
	@Override
	public void onReceivedMessage(int msgid, String title, String content,
			HashMap<String, String> extraPiar) {
		// Messages without a type key are ignored; a non-numeric value makes Integer.parseInt
		// throw an uncaught NumberFormatException.
		String strType = extraPiar.get(PushReceiver.PUSH_MESSAGE_TYPE_KEY);
		if(strType!=null){
			int type = Integer.parseInt(strType);//消息类型
			switch (type) {
			case PushReceiver.PUSH_MESSAGE_TYPE_TASK_RECEIVED:
			case PushReceiver.PUSH_MESSAGE_TYPE_ADD_FRIEND_REQUEST:
			case PushReceiver.PUSH_MESSAGE_TYPE_NEWS_COMMENT:
			case PushReceiver.PUSH_MESSAGE_TYPE_ADD_PRAISE:
			case PushReceiver.PUSH_MESSAGE_TYPE_NEWS_FORWARD:
			case PushReceiver.PUSH_MESSAGE_TYPE_COMMENT_COMMENT:
			case PushReceiver.PUSH_MESSAGE_TYPE_CERTIFICATION:
			case PushReceiver.PUSH_MESSAGE_TYPE_FRIEND_PUBLISH_NEWS:
			case PushReceiver.PUSH_MESSAGE_TYPE_OS:
			case PushReceiver.PUSH_MESSAGE_TYPE_ADD_FRIEND_RESPONSE:
			case PushReceiver.PUSH_MESSAGE_TYPE_TASK_CANCEL:
				initHandlerAndControllerIfNeed();
				//要同步的会话的更新条数
				Conversation conversation = mConversationController.createConversationByType(type);
				// Both noReadNum and uid must be non-empty; otherwise only an error is logged and
				// nothing is saved, and non-numeric values throw from parseInt.
				String strUnreadNumber = extraPiar.get("noReadNum");
				if(conversation!=null){
					if(!TextUtils.isEmpty(strUnreadNumber)){
						String strUserId = extraPiar.get("uid");
						if(!TextUtils.isEmpty(strUserId)){
							conversation.setUnreadNumber(Integer.parseInt(strUnreadNumber));
							// The save runs asynchronously. Its result comes back to WeakHandler
							// as a Response with what set to HANDLER_WHAT_SAVE_CONVERSATION.
							mConversationController.saveConversationRecordAsync(conversation, Integer.parseInt(strUserId), HANDLER_WHAT_SAVE_CONVERSATION);
						}else{
							Log.e(TAG, "无法获取用户id,终止序列化");
						}
					}else{
						Log.e(TAG, "无法读取未读数量.终止序列化");
					}
				}else{
					Log.e(TAG, "无法通过传递的消息类型创建对应的对象,终止序列化");
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**本地消息改变监听*/
	public interface OnLocalPushConversationChangedListener{
		/**参数:1. conversation对象; 2. 作为本地存储的用户id*/
		void onLocalPushConversationChanged(Conversation conversation,int ownerId);
	}
	
	/**
	 * Holds the outer listener weakly so a queued message does not keep it reachable; once it has
	 * been collected, incoming messages are dropped.
	 */
	private static final class WeakHandler extends Handler{
		WeakReference<LocalPushReceiverListener> outClassRef;
		public WeakHandler(LocalPushReceiverListener outClass) {
			outClassRef = new WeakReference<LocalPushReceiverListener>(outClass);
		}
		@Override
		public void handleMessage(Message msg) {
			LocalPushReceiverListener outClassObj = outClassRef.get();
			if(outClassObj!=null){
				// Messages without a Response object, or with any other what value, are ignored.
				if(msg.obj instanceof Response){
					Response res = (Response)msg.obj;
						switch (msg.what) {
						case HANDLER_WHAT_SAVE_CONVERSATION:
							if(res.isSuccessful){
								if(mOnLocalPushConversationChangedListener!=null){
									// res.obj is cast to Conversation and res.addtinal is passed
									// as the owner id.
									mOnLocalPushConversationChangedListener.onLocalPushConversationChanged((Conversation)res.obj,res.addtinal);
									Log.e(TAG,"序列化本地消息成功,并且通知了监听器.");
								}else{
									Log.e(TAG, "序列化本地消息成功,但是没有任何的监听器在监听.");
								}
							}else{
								Log.e(TAG, "序列化本地推送消息失败");
							}
							break;
						default:
							break;
						}
				}
			}
		}
	}
	
}
