package adapter;

import app.sdk.core.SdkController;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

import retrofit2.Call;
import retrofit2.Response;

public final class CallExecuteObservable<T> extends Observable<Response<T>> {
  public final Call<T> call;

  public CallExecuteObservable(Call<T> originalCall) {
    this.call = originalCall;
  }

  @Override protected void subscribeActual(Observer<? super Response<T>> observer) {
    // Clone the call for each new observer.
    Call<T> call = this.call.clone();
    // The disposable goes out before execute() runs, so the observer can cancel this copy while it
    // executes.
    observer.onSubscribe(new CallDisposable(call));

    boolean terminated = false;
    try {
      Response<T> response = call.execute();
      // Nothing is delivered while call.isCanceled() is true, both for the response and for the final onComplete().
      if (!call.isCanceled()) {
        observer.onNext(response);
      }

      if (!call.isCanceled()) {
        terminated = true;
        observer.onComplete();
      }
    } catch (Throwable t) {
      SdkController.rethrowFatal(t);
      // Once terminated is set the observer has already had its final onComplete(), so a late throwable is
      // only reported.
      if (terminated) {
        SdkController.reportError(t);
      } else if (!call.isCanceled()) {
        try {
          observer.onError(t);
        } catch (Throwable inner) {
          SdkController.rethrowFatal(inner);
          SdkController.reportError(new CompositeException(t, inner));
        }
      }
    }
  }

  public static final class CallDisposable implements Disposable {
    public final Call<?> call;

    public CallDisposable(Call<?> call) {
      this.call = call;
    }

    @Override public void dispose() {
      call.cancel();
    }

    @Override public boolean isDisposed() {
      return call.isCanceled();
    }
  }
}
