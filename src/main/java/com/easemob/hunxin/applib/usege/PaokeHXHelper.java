/*
 * Makes PaokeHXModel the model that HXSDKHelper.getModel creates once and then returns.
 */
package com.easemob.hunxin.applib.usege;

import com.easemob.hunxin.applib.controller.HXSDKHelper;
import com.easemob.hunxin.applib.model.HXSDKModel;

public class PaokeHXHelper extends HXSDKHelper {

	@Override
	protected HXSDKModel createModel() {
		return new PaokeHXModel();
	}
}
