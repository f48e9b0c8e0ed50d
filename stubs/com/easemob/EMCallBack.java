/*
 * STAND-IN for the Easemob chat SDK's EMCallBack (com.easemob), which is not served here: the
 * outcome of a login or a send, called on the stand-in's worker thread.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
