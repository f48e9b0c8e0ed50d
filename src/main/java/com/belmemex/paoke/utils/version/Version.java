/*
 * Holds one release's details. The fields have no setters and are package-private, so
 * VersionController's parser in this package fills them directly. versionNumber stays 0 until it
 * is set.
 */
package com.belmemex.paoke.utils.version;

/**
 * The newest release as the version file describes it.
 */
public class Version {
	/** the release's versionCode */
	int versionNumber;
	String versionName;
	/** where its APK is downloaded from */
	String downloadAddress;
	/** what the release brings, shown in the update dialog */
	String message;

	public int getVersionNumber() {
		return versionNumber;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadAddress() {
		return downloadAddress;
	}

	public String getMessage() {
		return message;
	}
}
