package net.garrimex.core.net.http.callback;

/**
 * Result of a file upload made with GarriMexRequest.requestUpLoadFile.
 */
public abstract class UploadCallback<T> extends ReqCallback<T> {
}
