/*
 * STAND-IN for the Easemob chat SDK's EMConversation (com.easemob.chat): the messages exchanged with
 * one other account, oldest first, and how many received ones are unread. EMChatManager keeps it
 * in its local store.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());
	int unread;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** the other account */
	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** the newest message, or null when there is none */
	public EMMessage getLastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	/** Marks every message read, as the chat screen does when it shows them. */
	public void resetUnreadMsgCount() {
		if (unread != 0) {
			unread = 0;
			EMChatManager.getInstance().save();
		}
	}

	EMMessage getMessage(String msgId) {
		synchronized (messages) {
			for (EMMessage m : messages)
				if (m.getMsgId().equals(msgId)) return m;
		}
		return null;
	}
}
