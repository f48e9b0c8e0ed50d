/*
 * Lets a component accept an OnBackKeyClickedListener that receives back key presses.
 */
package com.belmemex.paoke.interfaces;

public interface SetableBackKeyPressedListener {
	public void setOnBackKeyPressedListener(OnBackKeyClickedListener listener);
}
