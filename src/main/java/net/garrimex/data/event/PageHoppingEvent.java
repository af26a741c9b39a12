/*
 * Carries a page-change request as an int code plus an optional Bundle. Both are fixed at
 * construction, and the one-argument constructor leaves the bundle null, so a receiver must check
 * it before reading "intent_url".
 */
package net.garrimex.data.event;

import android.os.Bundle;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Asks the host to change page: 1008 goes to the human conversation, 1009 opens the web page
 * whose address is in the bundle under "intent_url".
 */
public class PageHoppingEvent extends EventCenter {

    private final int code;
    private final Bundle bundle;

    public PageHoppingEvent(int code) {
        this(code, null);
    }

    public PageHoppingEvent(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null when the event was made without one.
     */
    public Bundle getBundle() {
        return bundle;
    }
}
