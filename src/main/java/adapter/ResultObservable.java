package adapter;

import app.sdk.core.SdkController;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

import retrofit2.Response;

public final class ResultObservable<T> extends Observable<Result<T>> {
  public final Observable<Response<T>> upstream;

  public ResultObservable(Observable<Response<T>> upstream) {
    this.upstream = upstream;
  }

  @Override protected void subscribeActual(Observer<? super Result<T>> observer) {
    upstream.subscribe(new ResultObserver<T>(observer));
  }

  /**
   * Turns both responses and errors into Result values, so an upstream error becomes a Result
   * followed by onComplete() rather than an error.
   */
  public static class ResultObserver<R> implements Observer<Response<R>> {
    public final Observer<? super Result<R>> observer;

    public ResultObserver(Observer<? super Result<R>> observer) {
      this.observer = observer;
    }

    @Override public void onComplete() {
      observer.onComplete();
    }

    @Override public void onError(Throwable throwable) {
      try {
        // A null error becomes a NullPointerException and goes through the catch below.
        if (throwable == null) {
          throw new NullPointerException("error == null");
        }
        observer.onNext(new Result<R>(null, throwable));
      } catch (Throwable inner) {
        // If building or delivering the Result fails, that failure is sent as the error instead
        // and onComplete() is not called.
        try {
          observer.onError(inner);
        } catch (Throwable t2) {
          SdkController.rethrowFatal(t2);
          SdkController.reportError(new CompositeException(inner, t2));
        }
        return;
      }
      observer.onComplete();
    }

    @Override public void onSubscribe(Disposable disposable) {
      observer.onSubscribe(disposable);
    }

    @Override public void onNext(Response<R> response) {
      // A null response throws here instead of being wrapped.
      if (response == null) {
        throw new NullPointerException("response == null");
      }
      observer.onNext(new Result<R>(response, null));
    }
  }
}
