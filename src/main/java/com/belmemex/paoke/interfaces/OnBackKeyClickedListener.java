/*
 * Callback for a back key press that returns a boolean to whoever dispatches the press.
 */
package com.belmemex.paoke.interfaces;

public interface OnBackKeyClickedListener {
	boolean onBackPressed();
}
