/*
 * Singleton holding one Context in a volatile field, so a context set by init on one thread is
 * seen by readers on other threads. getContext returns null before init has run.
 */
package net.garrimex.config;

import android.content.Context;

/**
 * Holds the application context of the module. It is null until init is called (HostActivity).
 */
public class GarriMexContext {

    private static final GarriMexContext INSTANCE = new GarriMexContext();

    private volatile Context mContext;

    private GarriMexContext() {
    }

    public static GarriMexContext getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context of the given one, so no activity is held.
     */
    public void init(Context context) {
        // A null argument is ignored and any earlier context is kept.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            // The given context is used only when it has no application context.
            mContext = appContext != null ? appContext : context;
        }
    }

    public Context getContext() {
        return mContext;
    }
}
