/*
 * Collects error records in one in-memory JSON array. error appends to it, getCachedLogs copies it
 * out, and deleteAllCachedLogs swaps in an empty array. All three go through the INSTANCE lock.
 */
package net.garrimex.core.util.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the module's errors and keeps them in memory until they are uploaded
 * (MessageSyncHelper.syncLogMessage).
 */
public class GarriMexLogger {

    private static final String TAG = "GarriMex";
    private static final GarriMexLogger INSTANCE = new GarriMexLogger();

    /**
     * Keeps growing until deleteAllCachedLogs runs.
     */
    private JSONArray mCachedLogs = new JSONArray();

    public static GarriMexLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the error and caches it as {time, message, stack}.
     */
    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
        try {
            JSONObject log = new JSONObject();
            // Milliseconds since the epoch.
            log.put("time", System.currentTimeMillis());
            log.put("message", message);
            log.put("stack", Log.getStackTraceString(throwable));
            synchronized (INSTANCE) {
                INSTANCE.mCachedLogs.put(log);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A copy of the cached logs.
     */
    public synchronized JSONArray getCachedLogs() {
        // A snapshot lets a caller upload the logs while new errors keep arriving.
        JSONArray copy = new JSONArray();
        for (int i = 0; i < mCachedLogs.length(); i++) {
            // The copy holds the same JSONObject entries, not clones of them.
            copy.put(mCachedLogs.opt(i));
        }
        return copy;
    }

    public synchronized void deleteAllCachedLogs() {
        mCachedLogs = new JSONArray();
    }
}
