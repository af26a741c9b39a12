/*
 * Carries an action code and a status code, both fixed at construction. The one-argument
 * constructor sets the status to 0, which is what a hide/reset action carries.
 */
package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Asks the host to change the "contact support" action: action 1001 shows it (status 1006 for
 * the chat, 1007 with an unread mark), 1002 hides/resets it.
 */
public class SupportActionEvent extends EventCenter {

    private final int action;
    private final int status;

    public SupportActionEvent(int action) {
        this(action, 0);
    }

    public SupportActionEvent(int action, int status) {
        this.action = action;
        this.status = status;
    }

    public int getAction() {
        return action;
    }

    /**
     * 0 when the event was made without a status.
     */
    public int getStatus() {
        return status;
    }
}
