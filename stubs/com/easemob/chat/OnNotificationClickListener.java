/*
 * STAND-IN for the Easemob chat SDK's OnNotificationClickListener (com.easemob.chat): the intent a
 * new-message notification opens.
 */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
