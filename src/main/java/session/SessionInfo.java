package session;

/**
 * Information about a Session.
 */
public interface SessionInfo {
}
