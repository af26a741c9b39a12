/*
 * Counts a splash dialog down from SPLASH_SECONDS and dismisses it at zero, writing the seconds
 * left onto the skip view each second. send() arms one TICK on MainLooper, and each tick posts
 * itself again until the count ends. If the shared static fields are cleared at any point, the
 * next tick treats that as a stop.
 */
package com.zalnovio.sdk.util;

import android.widget.TextView;

import app.sdk.base.CustomDialog;

/**
 * Skip countdown of the splash ad. SplashAdDialog sets {@link #mDialog} and {@link #tvSkip} and
 * calls {@link #send()}; the skip button shows the seconds left, and when they run out the splash
 * is dismissed as if skip had been tapped. Clearing both fields (SplashAdDialog does on skip)
 * stops the countdown.
 */
public class SplashTimingUtil {

    /** Seconds the splash stays up without a tap. */
    public static final int SPLASH_SECONDS = 5;

    public static TextView tvSkip;
    public static CustomDialog mDialog;

    private static int secondsLeft;
    private static CharSequence skipLabel;

    /**
     * One shared Runnable, so removeCallbacks in send finds the ticks already posted; a fresh
     * method reference would not match them.
     */
    private static final Runnable TICK = SplashTimingUtil::tick;

    /**
     * Starts (or restarts) the countdown for the current dialog.
     */
    public static void send() {
        MainLooper.getInstance().removeCallbacks(TICK);
        if (tvSkip == null || mDialog == null) return;
        // Read once, so each tick writes the label plus the seconds instead of appending to the
        // previous suffix.
        skipLabel = tvSkip.getText();
        secondsLeft = SPLASH_SECONDS;
        MainLooper.getInstance().post(TICK);
    }

    private static void tick() {
        if (tvSkip == null || mDialog == null) return;
        // The ticks show 5s, 4s, 3s, 2s and 1s a second apart; the tick after that finds 0 and
        // dismisses, about five seconds after send.
        if (secondsLeft <= 0) {
            // The fields are cleared before dismiss, so no later tick can act on this dialog.
            CustomDialog dialog = mDialog;
            tvSkip = null;
            mDialog = null;
            dialog.dismiss();
            return;
        }
        tvSkip.setText(skipLabel + " " + secondsLeft + "s");
        secondsLeft--;
        MainLooper.getInstance().postDelayed(TICK, 1000);
    }
}
