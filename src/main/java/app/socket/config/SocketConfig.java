package app.socket.config;

import app.socket.heartbeat.HeartbeatScheduler;
import app.socket.heartbeat.HeartbeatWorker;

import com.zalnovio.sdk.bean.SocketMessageLengthProtocol;

/**
 * Settings of a socket client.
 */
public class SocketConfig {
    /** How long a tracked event waits for its reply, in ms. */
    public long eventTimeout;
    /** Heartbeat interval in ms (at least 1000 is used). */
    public long readInterval;
    /** Reconnects after a lost connection; null means no reconnect. */
    public HeartbeatScheduler scheduler;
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
        config.eventTimeout = 10000L;
        config.readInterval = 5000L;
        config.scheduler = new HeartbeatWorker();
        config.lengthProtocol = new SocketMessageLengthProtocol();
        config.connectTimeout = 5000;
        return config;
    }
}
