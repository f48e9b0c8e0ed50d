/*
 * A mutable holder whose public fields a controller callback sets directly, as XiugaiPwdController
 * sets errorCode, obj and isSuccessful, before the holder reaches the screen.
 */
package com.belmemex.paoke.entities;

/**
 * One controller result, handed to a screen as the obj of a Handler message.
 */
public class Response {
	/** false until the controller sets it */
	public boolean isSuccessful;
	/** the server's code (BaseController's constants) or a client error code */
	public int errorCode;
	public String errorMsg;
	/**
	 * Its type depends on the call: a String code for the password change, the raw reply text for
	 * the points calls.
	 */
	public Object obj;
	/** the page a paged call asked for, or the value the caller passed to be echoed */
	public int addtinal;

	@Override
	public String toString() {
		return "Response [isSuccessful=" + isSuccessful + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg
				+ ", obj=" + obj + ", addtinal=" + addtinal + "]";
	}
}
