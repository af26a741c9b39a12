/*
 * Holds the one OkHttp client behind every API Retrofit, plus the two transformers each call is
 * composed with. A caller builds a Retrofit per base URL with build. It then composes
 * applySchedulers, so the request runs off the main thread, and handleResult, so a non-success
 * code becomes an error. LoginEvent applies them in that order.
 */
package app.http;

import android.scheduling.MainScheduler;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import adapter.RxCallAdapterFactory;

import app.sdk.base.ResponseData;

import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The Retrofit client of the SDK's API services and the transformers every API call goes
 * through.
 */
public final class RxSchedulers {

    /**
     * Eager singleton, so every caller of httpClient shares the same OkHttp client.
     */
    private static final RxSchedulers INSTANCE = new RxSchedulers();

    /**
     * One OkHttp client (connection pool, dispatcher) shared by every Retrofit built here.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    private RxSchedulers() {
    }

    public static RxSchedulers httpClient() {
        return INSTANCE;
    }

    /**
     * A Retrofit for baseUrl whose service methods return Observables (the project's call
     * adapter) of fastjson-parsed beans.
     *
     * @param retryOnConnectionFailure whether OkHttp retries a request after a connection failure
     */
    public Retrofit build(String baseUrl, boolean retryOnConnectionFailure) {
        // newBuilder keeps the base client's connection pool and dispatcher. Each Retrofit can
        // therefore get its own retry setting without opening a new pool.
        OkHttpClient client = okHttpClient.newBuilder()
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build();
    }

    /**
     * Runs the call on the io scheduler and delivers the result on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn moves the subscription to io, and with it CallExecuteObservable's blocking
        // execute. observeOn then delivers onNext and onError on the main thread, where the
        // callbacks touch dialogs and toasts.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainScheduler);
    }

    /**
     * Passes a successful result on as it is; a result whose code is not CODE_SUCCESS ends the
     * stream with an ApiError carrying that code and message.
     */
    public static <T extends ResponseData> ObservableTransformer<T, T> handleResult() {
        // Throwing inside map ends the stream through onError. When composed after
        // applySchedulers, this check runs on the main thread.
        return upstream -> upstream.map(result -> {
            if (result.code != ResponseData.CODE_SUCCESS) {
                // For example, code 500 with msg "busy" reaches ResponseCallback.handleError as
                // ApiError(500, "busy").
                throw new ApiError(result.code, result.msg);
            }
            return result;
        });
    }
}
