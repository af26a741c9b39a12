/*
 * Tells whether a context can still show UI. Any context that is not an Activity, such as the
 * Application, always counts as alive.
 */
package com.zalnovio.sdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a context can no longer host UI: null, or an activity that is finishing or destroyed.
 */
public class ContextUtil {

    public static boolean isDestroy(Context context) {
        if (context == null) return true;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
