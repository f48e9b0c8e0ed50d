/*
 * STAND-IN for the Easemob chat SDK's EMChatOptions (com.easemob.chat): the chat settings the app
 * makes. The stand-in keeps them; it has no roster or invitations, and it leaves new-message
 * notifications to the app (which takes the new-message broadcast, see EMChatManager).
 */
package com.easemob.chat;

public class EMChatOptions {
	boolean useRoster = true, acceptInvitationAlways, showNotificationInBackground, notificationEnable = true;
	OnNotificationClickListener notificationClickListener;
	OnMessageNotifyListener notifyListener;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public void setAcceptInvitationAlways(boolean accept) {
		this.acceptInvitationAlways = accept;
	}

	public void setShowNotificationInBackgroud(boolean show) {
		this.showNotificationInBackground = show;
	}

	public void setNotificationEnable(boolean enable) {
		this.notificationEnable = enable;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.notifyListener = listener;
	}
}
