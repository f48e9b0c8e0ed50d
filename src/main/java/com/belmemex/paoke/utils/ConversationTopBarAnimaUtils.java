/*
 * Sends app-local broadcasts asking receivers to hide or show the conversation top bar. Each
 * method builds an Intent carrying only its action string and sends it through
 * LocalBroadcastManager. These action strings differ from those in HomeTopBarAnimaUtils.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ConversationTopBarAnimaUtils {

    public static final String ACTION_HIDEN_TOP_BAR = "action.hiden.top.bar";
    public static final String ACTION_SHOW_TOP_BAR = "action.show.top.bar";

    public static void sendHidenBroadcast(Context context) {
        Intent intent = new Intent(ACTION_HIDEN_TOP_BAR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendShowBroadcast(Context context) {
        Intent intent = new Intent(ACTION_SHOW_TOP_BAR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
