/*
 * An android.os.Handler, bound to the constructing thread's Looper, that stops delivering messages
 * to its Callback once the Activity it was built with has been garbage-collected. It holds that
 * Activity only through a WeakReference.
 */
package com.belmemex.paoke.utils;

import android.app.Activity;
import android.os.Message;

import java.lang.ref.WeakReference;

public class Handler extends android.os.Handler {

    private WeakReference<Activity> mActivity;

    public Handler(Activity activity, Callback callback) {
        super(callback);
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (mActivity.get() != null)
            super.dispatchMessage(msg);
    }

}
