/*
 * Sends app-local broadcasts asking receivers to hide or show the home top bar; TaskSearchFragment
 * sends the show action when it handles a back press. Each Intent carries only its action and goes
 * through LocalBroadcastManager.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class HomeTopBarAnimaUtils {

    public static final String ACTION_HIDDEN_TOP_BAR = "home.action.hidden.top.bar";
    public static final String ACTION_SHOW_TOP_BAR = "home.action.show.top.bar";

    public static final void sendHiddenTopBarAnima(Context context) {
        Intent intent = new Intent(ACTION_HIDDEN_TOP_BAR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static final void sendShowTopBarAnima(Context context) {
        Intent intent = new Intent(ACTION_SHOW_TOP_BAR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
