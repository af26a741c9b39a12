package net.garrimex.utils;

import android.util.Log;

/**
 * The module's debug log. It prints only after initLog(true) (the hidden switch of
 * BreakReleaseHelper).
 */
public class TLog {

    private static final String TAG = "GarriMex";
    private static volatile boolean sEnabled = false;

    public static void initLog(boolean enabled) {
        sEnabled = enabled;
    }

    public static void e(String msg) {
        if (sEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
