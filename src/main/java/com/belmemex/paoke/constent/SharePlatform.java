/*
 * Distinct integer codes naming share targets, so callers can pass one around and switch on it.
 */
package com.belmemex.paoke.constent;

public class SharePlatform {
	public static final int SINA_WEIBO_PLATFORM    = 0x0FF3;
	public static final int WECHAT_MOMENTS_PLATFORM= 0x0FF2;
	public static final int QQ_PLATFORM            = 0x0FF1;
	public static final int QQ_KEHUDUAN            = 0x0FF4;
}
