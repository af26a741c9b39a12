package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Adjust Android SDK: Adjust, the static entry point. There is no Adjust server
 * here: tracked events are kept in memory (trackedEvents) in the order tracked, and the
 * attribution stays null until one is delivered with setAttribution (what the server's answer
 * would do), which then tells the config's listener.
 */
public class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static boolean enabled = true;
    /** Whether the app is in the foreground, as told by onResume / onPause. */
    private static boolean resumed;
    private static AdjustAttribution attribution;

    /** Not in the real library: the events tracked so far, for tests and runs. */
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();

    /**
     * Takes any app token and environment; the real SDK checks both and does not start with an
     * invalid config.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.w(TAG, "Adjust already initialised");
            return;
        }
        config = adjustConfig;
        if (adjustConfig.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, "started, app token " + adjustConfig.appToken + ", " + adjustConfig.environment);
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null || !enabled) {
            Log.w(TAG, "not started or disabled, event dropped: " + event);
            return;
        }
        trackedEvents.add(event);
        Log.d(TAG, "tracked event " + event);
    }

    /**
     * Only sets a flag that nothing here reads; in the real SDK, onResume and onPause start and
     * pause session tracking and sending.
     */
    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * Not in the real library: delivers the attribution the Adjust server would answer, and
     * tells the listener of the started config.
     */
    public static void setAttribution(AdjustAttribution newAttribution) {
        OnAttributionChangedListener listener;
        synchronized (Adjust.class) {
            attribution = newAttribution;
            listener = config != null ? config.onAttributionChangedListener : null;
        }
        if (listener != null) {
            listener.onAttributionChanged(newAttribution);
        }
    }
}
