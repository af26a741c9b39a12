/*
 * Wraps a Retrofit Call in the Observable a service method declares, using two flags that
 * RxCallAdapterFactory sets. The request is not sent in adapt. CallExecuteObservable executes it
 * when the stream is subscribed. adapt only decides whether that Response stream is returned as it
 * is or wrapped by ResultObservable or BodyObservable.
 */
package adapter;

import java.lang.reflect.Type;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;

/**
 * Runs a Retrofit call synchronously on subscription (CallExecuteObservable) and hands it on as
 * the service method's Observable: the whole Response, a Result, or the body alone.
 */
public final class RxCallAdapter<R> implements CallAdapter<R, Object> {
    /**
     * The type Retrofit's converter parses the body into. It is Foo for Observable<Foo>,
     * Observable<Response<Foo>> and Observable<Result<Foo>> alike.
     */
    public final Type responseType;
    public final boolean isResult;
    public final boolean isBody;

    public RxCallAdapter(Type responseType, boolean isResult, boolean isBody) {
        this.responseType = responseType;
        this.isResult = isResult;
        this.isBody = isBody;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public Object adapt(Call<R> call) {
        Observable<Response<R>> responseObservable = new CallExecuteObservable<>(call);
        // isResult is checked first, so a stream with both flags set would carry Results. The
        // factory never sets both.
        if (isResult) {
            return new ResultObservable<>(responseObservable);
        }
        if (isBody) {
            return new BodyObservable<>(responseObservable);
        }
        return responseObservable;
    }
}
