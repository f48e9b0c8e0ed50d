/*
 * STAND-IN for the Easemob chat SDK's EMNotifierEvent (com.easemob): an event and its data (the
 * EMMessage of a new or offline message, the user name of a deleted conversation, null on logout).
 */
package com.easemob;

public class EMNotifierEvent {
	/**
	 * The SDK's enum also holds EventNewCMDMessage, EventReadAck and EventDeliveryAck, which are
	 * missing here.
	 */
	public enum Event {
		/** a message that arrived while logged in */
		EventNewMessage,
		/** a message that waited on the server while the user was logged out, delivered after login */
		EventOfflineMessage,
		EventConversationListChanged,
		EventLogout
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return "EMNotifierEvent{" + event + ", " + data + "}";
	}
}
