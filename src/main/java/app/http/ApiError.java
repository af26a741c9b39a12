/*
 * Holds the code and message of a failed API call in an unchecked exception, so it can be thrown
 * inside an Rx map and still reach onError.
 */
package app.http;

/**
 * Error of an API call as the callbacks see it: a server code with its message, an HTTP status,
 * or -1 for a failure with no response (no network, timeout, bad body).
 */
public class ApiError extends RuntimeException {

    /**
     * Code for a failure that never got a response.
     */
    public static final int CODE_NO_RESPONSE = -1;

    public final int code;
    public final String msg;

    public ApiError(int code, String msg) {
        // The exception message joins both values. For example, code -1 with msg "timeout" gives
        // "-1 timeout".
        super(code + " " + msg);
        this.code = code;
        this.msg = msg;
    }
}
