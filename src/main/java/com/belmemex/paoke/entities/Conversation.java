/*
 * Contract for one row of the message list, whether a chat or a local conversation. getDisplayName
 * and getHeaderImage return Object, so a caller must check getDisplayNameType or
 * getHeaderImageType before casting. A String is expected for type 10, a resource id for 11, a
 * drawable id for 1 and a URL for 3.
 */
package com.belmemex.paoke.entities;

import android.content.Context;

/**
 * One row of the message list: a chat conversation or one of the local (news, system, ...)
 * conversations. T is the type of its last message.
 */
public interface Conversation<T> {

	/** resolves what the row shows (peer user, ...) before it is drawn */
	void onInit(Context context);

	String getConversationId();

	int getUnReadNumber();

	void setUnreadNumber(int unreadNumber);

	String getLastMessageContent();

	long getLastMessageTime();

	int getConversationType();

	void setConversationType(int conversationType);

	User getFromUser();

	User getToUser();

	T getLastMessage();

	boolean deletable();

	/** a String (getDisplayNameType 10) or a string resource id (11) */
	Object getDisplayName();

	int getDisplayNameType();

	/** a drawable id (getHeaderImageType 1) or an image URL (3) */
	Object getHeaderImage();

	int getHeaderImageType();

	/** the URL of the conversation's message list, or null when it has none */
	String getDetailsListURL();

	int getUITheme();
}
