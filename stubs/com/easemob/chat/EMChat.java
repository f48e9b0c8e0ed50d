/*
 * STAND-IN for the Easemob chat SDK's EMChat (com.easemob.chat), which is not served here: the SDK's
 * entry (init, auto login, debug log, login state); the chat itself is EMChatManager.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context.getApplicationContext());
	}

	/** With auto login, init resumes the session of the last login that was not logged out. */
	public void setAutoLogin(boolean autoLogin) {
		EMChatManager.getInstance().autoLogin = autoLogin;
	}

	/** Logs the stand-in's traffic (logcat tag "EMChat"). */
	public void setDebugMode(boolean debug) {
		EMChatManager.getInstance().debug = debug;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
