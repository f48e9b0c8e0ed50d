/*
 * STAND-IN for ShareSDK's Platform, which is not served here. Share and sign-in services are not
 * rebuilt: share() prints what it would post on the console and completes, authorize() and
 * showUser() sign in with the device's account of the platform (PlatformDb), and each outcome
 * reaches the PlatformActionListener on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context.getApplicationContext();
		this.db = new PlatformDb(this.context, getName());
	}

	public abstract String getName();

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** Signs out: the stored account is dropped. */
	public void removeAccount() {
		db.remove();
	}

	/**
	 * authorize signs in at once with the device account and never calls onError or onCancel,
	 * while the real SDK shows the platform's authorization page, which the user can cancel or
	 * which can fail.
	 */
	public void authorize() {
		db.signIn();
		report(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** The signed-in user's profile (signing in first when needed); account null means the user himself. */
	public void showUser(String account) {
		if (!db.isValid()) db.signIn();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		res.put("gender", db.getUserGender());
		res.put("icon", db.getUserIcon());
		report(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		if (params == null) {
			fail(ACTION_SHARE, new IllegalArgumentException("no share params"));
			return;
		}
		// what would be posted goes to the console, as the server stand-in prints its SMS codes
		System.out.println("Share to " + getName() + ": title=" + params.title + ", text=" + params.text + ", image="
				+ (params.imageData != null ? "bitmap " + params.imageData.getWidth() + "x" + params.imageData.getHeight() : params.imageUrl)
				+ ", url=" + params.titleUrl);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("title", params.title);
		res.put("url", params.titleUrl);
		report(ACTION_SHARE, res);
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	private void fail(final int action, final Throwable t) {
		final PlatformActionListener l = listener;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, action, t);
			}
		});
	}

	/** What to share; each platform's ShareParams extends it. */
	public static class ShareParams {
		public String text;
		String title, titleUrl, site, siteUrl, imageUrl;
		Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}
	}
}
