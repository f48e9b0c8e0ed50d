/*
 * Splits a chat name into the prefix and the app's user id, and checks that id. For example
 * "easemob42" gives "42" and is valid. "easemob+5" and "easemob" (an empty id) are not valid, and
 * "user42" gives null.
 */
package com.easemob.hunxin.applib.utils;

/**
 * A user's chat name is "easemob" followed by the user's id.
 */
public class UserUtils {
	private static final String PREFIX = "easemob";

	/** true for "easemob" followed by an id that fits an int */
	public static boolean isValidUserId(String hxUserName) {
		String id = getUserIdFromHXUserName(hxUserName);
		if (id == null) {
			return false;
		}
		try {
			return Integer.parseInt(id) >= 0 && id.charAt(0) != '+';
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** the part after "easemob", or null when the name doesn't start with it */
	public static String getUserIdFromHXUserName(String hxUserName) {
		if (hxUserName == null || !hxUserName.startsWith(PREFIX)) {
			return null;
		}
		return hxUserName.substring(PREFIX.length());
	}
}
