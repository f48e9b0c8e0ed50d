/*
 * STAND-IN for ShareSDK (cn.sharesdk.framework.ShareSDK), which is not served here. Share and
 * sign-in services are not rebuilt: the platforms report each outcome to their listener as the
 * real ones would (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context context;
	private static boolean removeCookieOnAuthorize;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** A platform by its NAME, or null for a name this stand-in does not know. */
	public static Platform getPlatform(String name) {
		if (context == null) throw new IllegalStateException("ShareSDK.initSDK was not called");
		if (QQ.NAME.equals(name)) return new QQ(context);
		if (QZone.NAME.equals(name)) return new QZone(context);
		if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
		if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
		return null;
	}

	/** Whether an authorization starts without the web cookies of an earlier one; this stand-in signs in without a web page. */
	public static void removeCookieOnAuthorize(boolean remove) {
		// Only stored: no code here reads the flag.
		removeCookieOnAuthorize = remove;
	}
}
