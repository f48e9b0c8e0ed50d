/*
 * Declares a storage contract with no storage of its own. It covers four on/off chat settings,
 * each with a getter and a setter, the chat user name and password, and the SDK's process name. A
 * subclass decides where these values live.
 */
package com.easemob.hunxin.applib.model;

/**
 * The chat settings and the chat account that an app keeps for the chat helper (HXSDKHelper).
 */
public abstract class HXSDKModel {

	public abstract boolean getSettingMsgNotification();

	public abstract void setSettingMsgNotification(boolean enabled);

	public abstract boolean getSettingMsgSound();

	public abstract void setSettingMsgSound(boolean enabled);

	public abstract boolean getSettingMsgVibrate();

	public abstract void setSettingMsgVibrate(boolean enabled);

	public abstract boolean getSettingMsgSpeaker();

	public abstract void setSettingMsgSpeaker(boolean enabled);

	/** stores the chat user name; true when stored */
	public abstract boolean saveHXId(String username);

	public abstract String getHXId();

	/** stores the chat password; true when stored */
	public abstract boolean savePassword(String pwd);

	public abstract String getPwd();

	/** the name of the process the chat SDK runs in */
	public abstract String getAppProcessName();
}
