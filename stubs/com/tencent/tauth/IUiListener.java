/*
 * STAND-IN for the Tencent Open SDK's IUiListener (com.tencent.tauth), which is not served here:
 * the outcome of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
