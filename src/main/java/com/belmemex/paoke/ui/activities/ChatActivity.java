/*
 * Shows one chat conversation with a friend passed in as a serialized User, and sends typed text
 * to it through EMChatManager. The conversation name toUserName, built from the friend's id, is
 * the key for loading messages, telling received from sent ones, and filtering incoming events.
 * While in front, the screen listens for new and offline messages and reloads the whole list on
 * each one. Send failures come back through mHandler as a toast.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.Handler;
import com.belmemex.paoke.utils.SmileUtils;
import com.belmemex.paoke.utils.TimeFormat;
import com.belmemex.paoke.utils.ViewUtils;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;

/**
 * 聊天: the conversation with the user of "to.chat.activity.user.key" (chat name "easemob"+uid): its
 * messages, a text to send, and new messages while shown, which count as read. The title bar's
 * "资料" opens the friend's profile, where the friend can be deleted.
 */
public class ChatActivity extends TitleActivity implements View.OnClickListener, EMEventListener {
	/**
	 * Message code for a failed send, posted from the send callback to mHandler.
	 */
	private static final int HANDLER_WHAT_SEND_FAILURE = 0x5C01;
	private User friend;
	private String toUserName;
	private ListView mListView;
	private EditText mEditContent;
	private TextView tvProfile;
	private ListAdapter<EMMessage> mAdapter;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friend = (User) getIntent().getSerializableExtra(Constent.IntentKey.TO_CHAT_ACTIVITY_USER_KEY);
		// Without a friend or a login the screen closes before setContentView, leaving toUserName
		// null.
		if (friend == null || !PaokeApplication.isLogind()) {
			showToast(getString(R.string.not_login));
			finish();
			return;
		}
		toUserName = "easemob" + friend.getUserId();
		setContentView(R.layout.activity_chat);
		setTitle(friend.getUserName());
		initViews();
		initSetting();
		initListener();
		initData();
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.lv_activity_chat_messages);
		mEditContent = (EditText) findViewById(R.id.edit_activity_chat_content);
		// The profile button is built in code and placed at the end of the title bar.
		tvProfile = new TextView(this);
		tvProfile.setText(R.string.personaldata);
		tvProfile.setTextColor(getResources().getColor(R.color.white_color));
		tvProfile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = ViewUtils.dp2Pix(10);
		tvProfile.setPadding(padding, padding, padding, padding);
		addViewToTitleContainer(tvProfile, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
	}

	@Override
	protected void initSetting() {
		// The handler must exist before any send, because send errors are posted through it to
		// HandlerCallBack.
		mHandler = new Handler(this, new HandlerCallBack());
		mAdapter = new ListAdapter<EMMessage>(null, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutinfInflater().inflate(R.layout.view_chat_message_item, parent, false);
				}
				EMMessage message = getItem(position);
				// A message counts as received when its sender is the friend's chat name; all
				// others are drawn as our own, at the end and on the main colour.
				boolean received = toUserName.equals(message.getFrom());
				TextView tvTime = (TextView) convertView.findViewById(R.id.tv_view_chat_message_item_time);
				TextView tvContent = (TextView) convertView.findViewById(R.id.tv_view_chat_message_item_content);
				tvTime.setText(TimeFormat.formatToMinute(message.getMsgTime()));
				// Only text bodies are shown, with smileys replaced; any other body type gets a
				// fixed unsupported-message string.
				tvContent.setText(message.getBody() instanceof TextMessageBody
						? SmileUtils.getSmiledText(mContext, ((TextMessageBody) message.getBody()).getMessage())
						: mContext.getString(R.string.unsupport_message));
				tvContent.setBackgroundResource(received ? R.color.white_color : R.color.main_color);
				((LinearLayout) convertView).setGravity(received ? Gravity.START : Gravity.END);
				return convertView;
			}
		};
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.btn_activity_chat_send).setOnClickListener(this);
		tvProfile.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		refreshMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when onCreate bailed out, since toUserName is then null; reloading here picks up
		// messages that arrived while paused.
		if (toUserName != null) {
			EMChatManager.getInstance().registerEventListener(this,
					new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
			refreshMessages();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered on every pause, so events reach this screen only while it is in front.
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * Shows the conversation's messages and marks them read.
	 */
	private void refreshMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toUserName);
		ArrayList<EMMessage> messages;
		// The list is copied under its own lock, so the adapter gets a snapshot that later
		// arrivals do not change.
		synchronized (conversation.getAllMessages()) {
			messages = new ArrayList<EMMessage>(conversation.getAllMessages());
		}
		// Reading the conversation resets its unread count to zero.
		conversation.resetUnreadMsgCount();
		mAdapter.setData(messages);
		// Scrolls to the newest message, the last in the list.
		mListView.setSelection(messages.size() - 1);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Events from other conversations are ignored; the reload is moved to the UI thread
		// because it touches the adapter and list view.
		if (event.getData() instanceof EMMessage && toUserName.equals(((EMMessage) event.getData()).getFrom())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshMessages();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvProfile) {
			Intent intent = new Intent(this, MyActivityDeleteFriendPersonadata.class);
			intent.putExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, friend.getUserId());
			startActivity(intent);
			return;
		}
		// Trimmed first, so input of only spaces counts as empty and nothing is sent.
		String text = mEditContent.getText().toString().trim();
		if (text.length() == 0) {
			showToast(getString(R.string.not_input_content));
			return;
		}
		// The send runs asynchronously; success needs nothing, and an error is posted as
		// HANDLER_WHAT_SEND_FAILURE with the error message.
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, toUserName), new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				mHandler.obtainMessage(HANDLER_WHAT_SEND_FAILURE, message).sendToTarget();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The box is cleared and the list reloaded right after the send call, without waiting for
		// its result.
		mEditContent.setText("");
		refreshMessages();
	}

	private class HandlerCallBack implements android.os.Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == HANDLER_WHAT_SEND_FAILURE) {
				showToast(getString(R.string.chat_send_failure));
				return true;
			}
			// Other codes are left for the default handling.
			return false;
		}
	}
}
