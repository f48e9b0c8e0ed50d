/*
 * Keeps one model per helper, created lazily through the subclass's createModel; getModel is
 * synchronized, so concurrent first calls still create only one.
 */
package com.easemob.hunxin.applib.controller;

import com.easemob.hunxin.applib.model.HXSDKModel;

/**
 * The app's helper around the chat SDK; a subclass names the model that holds its settings.
 */
public abstract class HXSDKHelper {
	private HXSDKModel hxModel;

	/** the app's model, made on first use */
	public synchronized HXSDKModel getModel() {
		if (hxModel == null) {
			hxModel = createModel();
		}
		return hxModel;
	}

	protected abstract HXSDKModel createModel();
}
