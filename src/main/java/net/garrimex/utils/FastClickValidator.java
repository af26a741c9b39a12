package net.garrimex.utils;

import android.os.SystemClock;

/**
 * Lets one click through per interval, so a double tap does not act twice.
 */
public class FastClickValidator {

    private static final long MIN_INTERVAL_MS = 500L;
    private static long sLastClickTime = 0L;

    /**
     * True when the last accepted click is at least 500 ms ago; the click is then recorded.
     */
    public static synchronized boolean validate() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
