/*
 * Common header of every API response bean, holding the server's code and msg; handleResult
 * compares code against CODE_SUCCESS.
 */
package app.sdk.base;

/**
 * Base of every response bean: the server's result code and message. The beans add their own
 * {@code data}.
 */
public class ResponseData {

    /**
     * Code the server sends with a successful result.
     */
    public static final int CODE_SUCCESS = 200;

    public int code;
    public String msg;
}
