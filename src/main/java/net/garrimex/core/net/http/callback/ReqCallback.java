package net.garrimex.core.net.http.callback;

/**
 * Result of a request made with GarriMexRequest. Every method is empty, so a caller overrides
 * only the ones it needs. On success onAsyncReqSuccess runs first on the worker thread, then
 * onReqSuccess on the UI thread; failures go the same way.
 */
public abstract class ReqCallback<T> {

    /**
     * UI thread.
     */
    public void onReqSuccess(T result) {
    }

    /**
     * Worker thread, before onReqSuccess.
     */
    public void onAsyncReqSuccess(T result) {
    }

    /**
     * UI thread.
     *
     * @param msg    what went wrong
     * @param code   the HTTP status code, or -1 when no response arrived
     * @param source the url of the request
     */
    public void onFailure(String msg, int code, String source) {
    }

    /**
     * Worker thread, before onFailure.
     *
     * @param url          the url of the request
     * @param errorCode    the HTTP status code, or -1 when no response arrived
     * @param errorMessage what went wrong
     */
    public void onAsyncFailure(String url, int errorCode, String errorMessage) {
    }
}
