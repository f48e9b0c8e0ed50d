/*
 * Lets a host show or hide fragments by their BaseFragment class, and show or hide an operation
 * bar.
 */
package com.belmemex.paoke.interfaces;

import com.belmemex.paoke.ui.fragments.BaseFragment;

public interface FullScreenTranslateCallBack {
	void showFragment(Class<? extends BaseFragment> fragmentClass);

	void hidenFragment(Class<? extends BaseFragment> fragmentClass);

	void showOprationBar();

	void hidenOprationBar();

}
