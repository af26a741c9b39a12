/*
 * Exposes a session's readable state alongside two inputs, a priority setter and an error callback
 * whose result reports whether it was handled. With no default methods here, each implementation
 * decides how the duration, the start time and the active and idle flags relate.
 */
package network;

import app.http.ApiError;

import session.SessionEntry;
import session.SessionInfo;
import session.SessionOptions;

/**
 * A session: its timing, state, entries and handler.
 */
public interface Session {

    long getStartTime();

    void setPriority(SessionOptions.Priority priority);

    /**
     * @return whether the session handled the error
     */
    boolean onError(ApiError error);

    SessionHandler getHandler();

    SessionInfo getInfo();

    boolean isActive();

    boolean isIdle();

    SessionEntry[] getEntries();

    long getDuration();
}
