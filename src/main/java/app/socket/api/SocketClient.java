/*
 * Declares the operations the socket code uses on a client: configuring, sending, tracking
 * replies, disconnecting, reconnecting and reaching its streams. DefaultReconnectManager needs
 * only canConnect and start to drive its retries.
 */
package app.socket.api;

import app.socket.config.SocketConfig;
import app.socket.message.SocketEvent;
import app.socket.message.SocketMessage;

import com.zalnovio.sdk.bean.SocketAddress;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TCP socket client: connection, framed writes, reply tracking and heartbeat.
 */
public interface SocketClient {

    /**
     * The config in use; SocketDispatcher reads it once, when it is built.
     */
    SocketConfig getConfig();

    /** Applies a config; returns the client. */
    Object configure(SocketConfig config);

    /** Packs the message and queues it for writing (only while connected). */
    SocketClient send(SocketMessage msg);

    /** Queues raw message bytes for writing (only while connected). */
    void sendBytes(byte[] bytes);

    /** Waits for the reply with the event's id, up to SocketConfig.eventTimeout. */
    void trackEvent(SocketEvent event);

    /**
     * Removes a listener, so it gets no further connection events.
     */
    void removeListener(SocketListener listener);

    /**
     * @param reconnect true when the connection should be made again afterwards
     */
    void requestDisconnect(boolean reconnect);

    /** Connects in the background. */
    void start();

    Heartbeat getHeartbeat();

    /** True when the network is up and the client is idle. */
    boolean canConnect();

    void setAddress(SocketAddress address);

    InputStream getInputStream();

    OutputStream getOutputStream();
}
