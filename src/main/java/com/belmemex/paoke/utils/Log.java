/*
 * Wraps android.util.Log at four levels and mirrors each message to one optional static
 * OnLogListener. Every method does nothing unless the static debug flag is true; while it is
 * false, neither Logcat nor the listener receives anything. All four methods follow the same
 * steps: replace a null tag or content with the text "null", then either log a Throwable with its
 * stack trace or log the content's string form.
 */
package com.belmemex.paoke.utils;

public class Log {

    /**
     * 设置为TRUE代表允许打印日志，FALSE则不允许<br/>
     * Be sure to change this value when the applications is realse
     */
    private static boolean debug = false;


    public static void e(String tag, Object content) {
        if (debug) {
            if (tag == null)
                tag = "null";
            if (content == null)
                content = "null";

            // A Throwable is logged under the fixed message "exception" with its trace. The
            // listener receives only getMessage(), passed through String.valueOf, so a null
            // message arrives as "null".
            if (content instanceof Throwable) {
                android.util.Log.e(tag, "exception", (Throwable) content);
                if (listener != null)
                    listener.onError(tag, String.valueOf(((Throwable) content).getMessage()));
            } else {
                // Non-Throwable content goes through String.valueOf, so any object is logged by
                // its toString.
                android.util.Log.e(tag, String.valueOf(content));
                if (listener != null)
                    listener.onError(tag, String.valueOf(content));
            }
        }
    }

    public static void i(String tag, Object content) {
        if (debug) {
            if (tag == null)
                tag = "null";
            if (content == null)
                content = "null";
            if (content instanceof Throwable) {
                android.util.Log.i(tag, "exception", (Throwable) content);
                if (listener != null)
                    listener.onInfo(tag, String.valueOf(((Throwable) content).getMessage()));
            } else {
                android.util.Log.i(tag, String.valueOf(content));
                if (listener != null)
                    listener.onInfo(tag, String.valueOf(content));
            }
        }
    }

    /**
     * w() reports to the listener through onWarning.
     */
    public static void w(String tag, Object content) {
        if (debug) {
            if (tag == null)
                tag = "null";
            if (content == null)
                content = "null";
            if (content instanceof Throwable) {
                android.util.Log.w(tag, "exception", (Throwable) content);
                if (listener != null)
                    listener.onWarning(tag, String.valueOf(((Throwable) content).getMessage()));
            } else {
                android.util.Log.w(tag, String.valueOf(content));
                if (listener != null)
                    listener.onWarning(tag, String.valueOf(content));
            }
        }
    }

    public static void d(String tag, Object content) {
        if (debug) {
            if (tag == null)
                tag = "null";
            if (content == null)
                content = "null";
            if (content instanceof Throwable) {
                android.util.Log.d(tag, "exception", (Throwable) content);
                if (listener != null)
                    listener.onDebug(tag, String.valueOf(((Throwable) content).getMessage()));
            } else {
                android.util.Log.d(tag, String.valueOf(content));
                if (listener != null)
                    listener.onDebug(tag, String.valueOf(content));
            }
        }
    }

    /**
     * Shared across the process: setting a new listener replaces the old one, and passing null
     * stops forwarding.
     */
    private static OnLogListener listener;

    public static void setOnLogListener(OnLogListener listener) {
        Log.listener = listener;
    }

    /**
     * Gets the tag and message text through one callback per level: e calls onError, i calls
     * onInfo and d calls onDebug.
     */
    public interface OnLogListener {
        void onError(String tag, String content);

        void onInfo(String tag, String content);

        void onWarning(String tag, String content);

        void onDebug(String tag, String content);
    }
}
