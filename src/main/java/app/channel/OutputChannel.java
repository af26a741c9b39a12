package app.channel;

/**
 * Outgoing side of a socket connection: bytes queued here are written by a thread of its own.
 */
public interface OutputChannel {

    /** Starts writing queued bytes. */
    void open();

    /** Stops writing and drops what is still queued. */
    void close();
}
