/*
 * STAND-IN for ShareSDK's PlatformDb: the signed-in account of a platform, kept in the app's
 * preferences. The user id is made once per install and platform, so it is stable for the device.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
	private final SharedPreferences prefs;
	private final String platform;

	PlatformDb(Context context, String platform) {
		this.prefs = context.getApplicationContext().getSharedPreferences("sharesdk.stand-in", Context.MODE_PRIVATE);
		this.platform = platform;
	}

	/** The device's account on this platform, made on first use. */
	String deviceUserId() {
		String id = prefs.getString(platform + ".deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString(platform + ".deviceId", id).apply();
		}
		return id;
	}

	void signIn() {
		String id = deviceUserId();
		// Every sign-in stores gender "m" and an empty icon, while the real PlatformDb holds what
		// the platform returns for the account.
		prefs.edit().putString(platform + ".userId", id).putString(platform + ".nickname", platform + "用户" + id.substring(0, 4))
				.putString(platform + ".gender", "m").putString(platform + ".icon", "").apply();
	}

	void remove() {
		prefs.edit().remove(platform + ".userId").remove(platform + ".nickname").remove(platform + ".gender")
				.remove(platform + ".icon").apply();
	}

	boolean isValid() {
		return prefs.contains(platform + ".userId");
	}

	public String getUserId() {
		return prefs.getString(platform + ".userId", null);
	}

	public String getUserName() {
		return prefs.getString(platform + ".nickname", null);
	}

	/** "m" or "f", or null when signed out */
	public String getUserGender() {
		return prefs.getString(platform + ".gender", null);
	}

	public String getUserIcon() {
		return prefs.getString(platform + ".icon", null);
	}
}
