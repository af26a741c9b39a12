package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Analytics: FirebaseAnalytics. Logged events are kept in memory, in the
 * order logged, where a test or a run can read them (getLoggedEvents).
 */
public class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any event name is kept here, unlike Firebase, which drops events whose names break its
     * rules, such as a name over 40 characters or one with a reserved prefix.
     */
    public void logEvent(String name, Bundle params) {
        LoggedEvent event = new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params));
        events.add(event);
        Log.d("FA", "Logging event: " + event);
    }

    /** Not in the real library: the events logged so far, for tests and runs. */
    public List<LoggedEvent> getLoggedEvents() {
        return events;
    }
}
