/*
 * Adapts RxJava's Observer to the SDK's callback style. Every value passes through onResult to the
 * typed onSuccess. Every Throwable is turned into an ApiError before it reaches onError(ApiError).
 * Subclasses override onSuccess and, to change error handling, onError(ApiError). They call super
 * there to keep closing the progress dialog and showing the toast.
 */
package app.sdk.base;

import android.text.TextUtils;

import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ToastUtil;

import adapter.HttpException;

import app.http.ApiError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of an ApiService call. A result goes to onResult and from there to onSuccess; any
 * error (a failing result code from RxSchedulers.handleResult, an HTTP error, no network) is
 * turned into an ApiError by handleError and goes to onError.
 */
public abstract class ResponseCallback<T extends ResponseData> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T data) {
        onResult(data);
    }

    /**
     * Final so every Rx error goes through handleError; subclasses override the ApiError overload
     * instead.
     */
    @Override
    public final void onError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Receives each result; the default passes it to onSuccess.
     */
    @SuppressWarnings("unchecked")
    public void onResult(Object data) {
        onSuccess((T) data);
    }

    public abstract void onSuccess(T data);

    /**
     * Default: closes the progress dialog and toasts the message.
     */
    public void onError(ApiError error) {
        handleError(error, true);
    }

    /**
     * Turns a Throwable into an ApiError and calls onError(ApiError).
     */
    public void handleError(Throwable e) {
        ApiError error;
        if (e instanceof ApiError) {
            // An ApiError from handleResult keeps its server code and message.
            error = (ApiError) e;
        } else if (e instanceof HttpException) {
            // An HTTP error keeps its status as the code, for example 404.
            error = new ApiError(((HttpException) e).code, e.getMessage());
        } else {
            // Anything else gets code -1, such as no network, a timeout or a parse failure. When
            // the exception has no message, its toString is used instead.
            error = new ApiError(ApiError.CODE_NO_RESPONSE, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        LogTool.e(e);
        onError(error);
    }

    /**
     * Closes the progress dialog and, when showToast is set, toasts the error message.
     */
    protected void handleError(ApiError error, boolean showToast) {
        // Runs even when showToast is false, so every error closes the progress dialog.
        ProgressDialogUtil.getInstance().close();
        // A null or empty message shows no toast.
        if (showToast && !TextUtils.isEmpty(error.msg)) {
            ToastUtil.toast(error.msg);
        }
    }
}
