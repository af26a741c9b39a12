/*
 * Throttles taps with one static timestamp shared by every caller, so a tap on any button blocks
 * all others for a second. A rejected tap does not move the timestamp.
 */
package com.zalnovio.sdk.util;

/**
 * Guard against double taps.
 */
public class ClickUtils {

    //两次点击的最小间隔
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * True when the last click was less than a second ago; otherwise the click is recorded.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
