/*
 * STAND-IN for the Easemob chat SDK's EMEventListener (com.easemob): receives the events it was
 * registered for through EMChatManager.registerEventListener.
 */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
