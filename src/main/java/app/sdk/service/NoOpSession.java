/*
 * Implements Session with inert answers: zero start time and duration, inactive but idle, no info,
 * no entries, errors left unhandled and priority changes ignored.
 */
package app.sdk.service;

import app.http.ApiError;
import network.Session;
import network.SessionHandler;

import session.SessionEntry;
import session.SessionInfo;
import session.SessionOptions;

public final class NoOpSession implements Session {

    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public void setPriority(SessionOptions.Priority priority) {
    }

    @Override
    public boolean onError(ApiError error) {
        return false;
    }

    @Override
    public SessionHandler getHandler() {
        // A new empty handler is returned on each call, so callers always get a non-null object.
        return new SessionHandler() {
        };
    }

    @Override
    public SessionInfo getInfo() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isIdle() {
        return true;
    }

    @Override
    public SessionEntry[] getEntries() {
        // An empty array rather than null, so iterating over it does nothing.
        return new SessionEntry[0];
    }

    @Override
    public long getDuration() {
        return 0;
    }
}
