/*
 * Binds this listener to at most one socket client. attach first detaches from any current client,
 * then registers on the new one. Both methods are synchronized on the manager, so an attach and a
 * stop never interleave.
 */
package app.socket.heartbeat;

import app.socket.BaseSocketClient;
import app.socket.api.SocketClient;
import app.socket.api.SocketListener;

/**
 * Reconnect manager of a socket client: attached to one client, it listens to its connection
 * events.
 */
public abstract class ReconnectManager implements SocketListener {
    public SocketClient client;

    /**
     * Attaches to a client, leaving the previous one.
     */
    public synchronized void attach(SocketClient client) {
        if (this.client != null) {
            stop();
        }
        this.client = client;
        ((BaseSocketClient) client).addListener(this);
    }

    /**
     * Leaves the client.
     */
    public synchronized void stop() {
        if (this.client != null) {
            this.client.removeListener(this);
            this.client = null;
        }
    }
}
