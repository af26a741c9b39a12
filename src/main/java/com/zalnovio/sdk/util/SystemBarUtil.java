/*
 * Puts an activity or dialog window into sticky immersive mode. Both public overloads skip a null
 * owner and pass the window to one method, which also skips a null window.
 */
package com.zalnovio.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Immersive full screen: hides the navigation and status bars of a window; a swipe shows them
 * for a moment.
 */
public class SystemBarUtil {

    public static void hideBottomUIMenu(Activity activity) {
        if (activity == null) return;
        hideBottomUIMenu(activity.getWindow());
    }

    public static void hideBottomUIMenu(Dialog dialog) {
        if (dialog == null) return;
        hideBottomUIMenu(dialog.getWindow());
    }

    private static void hideBottomUIMenu(Window window) {
        if (window == null) return;
        // The LAYOUT flags keep content laid out as if the bars were gone, so it does not jump
        // when they appear; IMMERSIVE_STICKY lets a swipe show them briefly before they hide
        // again.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
