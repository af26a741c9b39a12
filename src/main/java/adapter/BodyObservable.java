package adapter;

import app.sdk.core.SdkController;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

import retrofit2.Response;

/**
 * Unwraps each Response from upstream: response.body() is passed on when response.isSuccessful() is true, otherwise
 * the stream ends with an HttpException.
 */
public final class BodyObservable<T> extends Observable<T> {
  public final Observable<Response<T>> upstream;

  public BodyObservable(Observable<Response<T>> upstream) {
    this.upstream = upstream;
  }

  @Override protected void subscribeActual(Observer<? super T> observer) {
    upstream.subscribe(new BodyObserver<T>(observer));
  }

  public static class BodyObserver<R> implements Observer<Response<R>> {
    public final Observer<? super R> observer;
    /**
     * Set once a failed response has been turned into an error. After that, onComplete() and onError(Throwable)
     * from upstream are no longer forwarded.
     */
    public boolean terminated;

    public BodyObserver(Observer<? super R> observer) {
      this.observer = observer;
    }

    @Override public void onComplete() {
      if (!terminated) {
        observer.onComplete();
      }
    }

    @Override public void onError(Throwable throwable) {
      if (!terminated) {
        observer.onError(throwable);
      } else {
        // A second error after termination cannot reach the observer, so it is reported with the
        // first one as its cause.
        Throwable broken = new AssertionError(
            "This should never happen! Report as a bug with the full stacktrace.");
        broken.initCause(throwable);
        SdkController.reportError(broken);
      }
    }

    @Override public void onSubscribe(Disposable disposable) {
      observer.onSubscribe(disposable);
    }

    @Override public void onNext(Response<R> response) {
      if (response.isSuccessful()) {
        observer.onNext(response.body());
      } else {
        terminated = true;
        HttpException httpException = new HttpException(response);
        try {
          observer.onError(httpException);
        } catch (Throwable inner) {
          SdkController.rethrowFatal(inner);
          SdkController.reportError(new CompositeException(httpException, inner));
        }
      }
    }
  }
}
