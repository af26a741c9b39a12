package session;

/**
 * One entry of a Session.
 */
public interface SessionEntry {
}
