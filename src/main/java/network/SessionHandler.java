package network;

/**
 * Handler of a Session.
 */
public interface SessionHandler {
}
