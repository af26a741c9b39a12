/*
 * Nests the Priority enum that Session.setPriority takes; the enum declares no constants.
 */
package session;

/**
 * Options of a Session.
 */
public interface SessionOptions {

    enum Priority {
    }
}
