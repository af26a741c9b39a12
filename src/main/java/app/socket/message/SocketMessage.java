package app.socket.message;

/**
 * Anything that can be sent over a socket client.
 */
public interface SocketMessage {

    /** The message bytes, before the length framing of the connection. */
    byte[] pack();
}
