/*
 * Retrofit asks this factory for an adapter for each service method's return type, and it claims
 * only Observable. It unwraps the type argument to find the body type. It also decides whether the
 * stream carries the full Response, a Result or just the body. It then encodes that choice as the
 * two flags of an RxCallAdapter.
 */
package adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets service methods return {@code Observable<Bean>}, {@code Observable<Response<Bean>>} or
 * {@code Observable<Result<Bean>>}. Other return types are left to Retrofit's other factories.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    private RxCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit that this factory does not handle the type, so Retrofit
        // asks the next registered factory.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // A raw Observable names no element type to parse into, so Retrofit fails when it looks up
        // the adapter rather than when the call runs.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized"
                    + " as Observable<Foo> or Observable<? extends Foo>");
        }
        // Takes the upper bound of the first type argument. For Observable<? extends Foo> this is
        // Foo; for Observable<Response<Foo>> it is Response<Foo>.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = getRawType(observableType);
        if (rawObservableType == Response.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized"
                        + " as Response<Foo> or Response<? extends Foo>");
            }
            // Unwraps Response<Foo> to Foo as the body type. With both flags false, the full
            // Response stays in the stream.
            return new RxCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) observableType), false, false);
        }
        if (rawObservableType == Result.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Result must be parameterized"
                        + " as Result<Foo> or Result<? extends Foo>");
            }
            return new RxCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) observableType), true, false);
        }
        // Any other element type is the body itself. For example, Observable<LoginResultBean>
        // parses into LoginResultBean and emits only the body.
        return new RxCallAdapter<>(observableType, false, true);
    }
}
