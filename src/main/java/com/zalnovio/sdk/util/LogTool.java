/*
 * Wraps android.util.Log so that every level checks one shared static switch at call time.
 * Messages pass through String.valueOf, so a null message is logged as "null".
 */
package com.zalnovio.sdk.util;

import android.util.Log;

/**
 * SDK log. Nothing is written unless {@link #isDebug} is on (set from the server config, toggled
 * by five taps on the login logo).
 */
public class LogTool {

    /** Tag for the lines the SDK always writes with android.util.Log. */
    public static final String TAG_PUBLIC = "aw_sdk";

    public static boolean isDebug = false;

    public static void d(String msg) {
        d(TAG_PUBLIC, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (isDebug) Log.w(TAG_PUBLIC, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG_PUBLIC, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // Passing t as the third argument makes Log print the stack trace, not just the message.
        if (isDebug) Log.e(TAG_PUBLIC, String.valueOf(t), t);
    }
}
