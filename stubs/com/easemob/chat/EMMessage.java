/*
 * STAND-IN for the Easemob chat SDK's EMMessage (com.easemob.chat): one chat message between two
 * accounts ("easemob"+uid). Only one-to-one text messages are sent by this stand-in.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {
	public enum ChatType {
		Chat, GroupChat
	}

	public enum Type {
		TXT, IMAGE, LOCATION, VOICE
	}

	private final String msgId, from, to;
	private final Type type;
	private final MessageBody body;
	private final long msgTime;
	/** true for a message this account received, false for one it sent */
	final boolean received;
	private boolean acked;

	EMMessage(String msgId, String from, String to, Type type, MessageBody body, long msgTime, boolean received) {
		this.msgId = msgId;
		this.from = from;
		this.to = to;
		this.type = type;
		this.body = body;
		this.msgTime = msgTime;
		this.received = received;
	}

	/** A text message from the logged-in account to the account toUser, to hand to EMChatManager.sendMessage. */
	public static EMMessage createTxtSendMessage(String content, String toUser) {
		return new EMMessage(UUID.randomUUID().toString(), EMChatManager.getInstance().getCurrentUser(), toUser, Type.TXT,
				new TextMessageBody(content), System.currentTimeMillis(), false);
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The other account of the conversation: the sender of a received message, the receiver of a sent one. */
	public String getUserName() {
		return received ? from : to;
	}

	/**
	 * Always Chat in this stub, whatever the message, unlike the Easemob SDK, where a message
	 * reports the chat type it was created with, such as GroupChat.
	 */
	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	/** milliseconds */
	public long getMsgTime() {
		return msgTime;
	}

	/** Whether the sender was told the message was read. */
	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("msgid", msgId).put("from", from).put("to", to).put("type", type.name())
				.put("body", ((TextMessageBody) body).getMessage()).put("time", msgTime).put("received", received).put("acked", acked);
	}

	static EMMessage fromJson(JSONObject jo, boolean received) throws JSONException {
		EMMessage m = new EMMessage(jo.getString("msgid"), jo.getString("from"), jo.getString("to"), Type.valueOf(jo.getString("type")),
				new TextMessageBody(jo.getString("body")), jo.getLong("time"), received);
		m.acked = jo.optBoolean("acked");
		return m;
	}

	@Override
	public String toString() {
		return "EMMessage{" + msgId + " " + from + " -> " + to + " " + type + " " + body + " at " + msgTime + "}";
	}
}
