/*
 * Lazily creates one Handler bound to the main Looper, so anything posted through getInstance()
 * runs on the UI thread in posting order.
 */
package com.zalnovio.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread: post, postDelayed and removeCallbacks run work on the UI thread.
 */
public class MainLooper extends Handler {

    private static volatile MainLooper instance;

    private MainLooper() {
        super(Looper.getMainLooper());
    }

    public static MainLooper getInstance() {
        // Double-checked locking: the volatile field makes the finished object visible to other
        // threads without taking the lock on every call.
        if (instance == null) {
            synchronized (MainLooper.class) {
                if (instance == null) {
                    instance = new MainLooper();
                }
            }
        }
        return instance;
    }
}
