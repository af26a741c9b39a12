package adapter;

import app.sdk.core.SdkController;

import m0.h_2;

import t.m_2;

public final class ResultObservable<T> extends m0.f_2<Result<T>> {
  public final m0.f_2<m_2<T>> upstream;

  public ResultObservable(m0.f_2<m_2<T>> upstream) {
    this.upstream = upstream;
  }

  @Override public void b(h_2<? super Result<T>> observer) {
    upstream.a(new ResultObserver<T>(observer));
  }

  /**
   * Turns both responses and errors into Result values, so an upstream error becomes a Result
   * followed by a() rather than an error.
   */
  public static class ResultObserver<R> implements h_2<m_2<R>> {
    public final h_2<? super Result<R>> observer;

    public ResultObserver(h_2<? super Result<R>> observer) {
      this.observer = observer;
    }

    @Override public void a() {
      observer.a();
    }

    @Override public void a(Throwable throwable) {
      try {
        // A null error becomes a NullPointerException and goes through the catch below.
        if (throwable == null) {
          throw new NullPointerException("error == null");
        }
        observer.a(new Result<R>(null, throwable));
      } catch (Throwable inner) {
        // If building or delivering the Result fails, that failure is sent as the error instead
        // and a() is not called.
        try {
          observer.a(inner);
        } catch (Throwable t2) {
          SdkController.rethrowFatal(t2);
          SdkController.reportError(new u0.a_2(inner, t2));
        }
        return;
      }
      observer.a();
    }

    @Override public void a(s0.b_2 disposable) {
      observer.a(disposable);
    }

    @Override public void a(m_2<R> response) {
      // A null response throws here instead of being wrapped.
      if (response == null) {
        throw new NullPointerException("response == null");
      }
      observer.a(new Result<R>(response, null));
    }
  }
}
