/*
 * Plain settings holder read by the socket client and its helpers. The fields are public and
 * unchecked, so defaultConfig is the usual starting point.
 */
package app.socket.config;

import app.socket.heartbeat.ReconnectManager;
import app.socket.heartbeat.DefaultReconnectManager;

import com.zalnovio.sdk.bean.SocketMessageLengthProtocol;

/**
 * Settings of a socket client.
 */
public class SocketConfig {
    /** How long a tracked event waits for its reply, in ms. */
    public long eventTimeout;
    /** Heartbeat interval in ms (at least 1000 is used). */
    public long pulseInterval;
    /** Reconnects after a lost connection; null means no reconnect. */
    public ReconnectManager reconnectManager;
    /** Frames each message; null sends and reads unframed bytes. */
    public SocketMessageLengthProtocol lengthProtocol;
    /** Connect timeout in ms. */
    public int connectTimeout;

    /**
     * A new config: 10 s event timeout, 5 s heartbeat, reconnect, 4-byte length framing and a
     * 5 s connect timeout.
     */
    public static SocketConfig defaultConfig() {
        SocketConfig config = new SocketConfig();
        // For example, a tracked event that gets no reply within 10000 ms is dropped by
        // SocketDispatcher.
        config.eventTimeout = 10000L;
        config.pulseInterval = 5000L;
        // Each config gets its own reconnect manager, so two default configs never share one.
        config.reconnectManager = new DefaultReconnectManager();
        config.lengthProtocol = new SocketMessageLengthProtocol();
        config.connectTimeout = 5000;
        return config;
    }
}
