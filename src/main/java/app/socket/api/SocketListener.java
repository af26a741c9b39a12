/*
 * Callbacks for connection events, each with an empty default so a listener overrides only what it
 * needs. SocketSender calls them one listener at a time and logs any exception, so the other
 * listeners still get the event.
 */
package app.socket.api;

import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.bean.SocketReadData;

/**
 * Connection events of a socket client, delivered on its event thread (SocketSender).
 */
public interface SocketListener {

    default void onConnected(SocketAddress address) {
    }

    /**
     * @param reconnect true when a new attempt should follow
     */
    default void onConnectFailed(SocketAddress address, boolean reconnect) {
    }

    /**
     * @param reconnect true when the connection was dropped and should be made again
     */
    default void onDisconnected(SocketAddress address, boolean reconnect) {
    }

    /** One message read from the server. */
    default void onResponse(SocketAddress address, SocketReadData readData) {
    }
}
