/*
 * STAND-IN for the Tencent Open SDK's entry class (com.tencent.tauth.Tencent), which is not served
 * here. The app only declares a field of this type; QQ sharing and sign-in go through ShareSDK's QQ
 * platforms (cn.sharesdk.tencent.*).
 */
package com.tencent.tauth;

public class Tencent {
	/**
	 * No factory here, so no instance can be made, unlike the Open SDK's Tencent.createInstance.
	 */
	private Tencent() {
	}
}
