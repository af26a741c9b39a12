package app.socket.api;

/**
 * Heartbeat of a socket client.
 */
public interface Heartbeat {

    /** Starts sending the pulse. */
    void start();

    /** Stops sending the pulse. */
    void stop();
}
