/*
 * Callback invoked with the User whose header was clicked.
 */
package com.belmemex.paoke.interfaces;

import com.belmemex.paoke.entities.User;

public interface OnUserHeaderClickedListener {
	public void onUserHeadClicked(User user);
}
