package adapter;

import app.sdk.core.SdkController;

import m0.h_2;

import t.m_2;

public final class CallExecuteObservable<T> extends m0.f_2<m_2<T>> {
  public final t.b_2<T> call;

  public CallExecuteObservable(t.b_2<T> originalCall) {
    this.call = originalCall;
  }

  @Override public void b(h_2<? super m_2<T>> observer) {
    // Clone the call for each new observer.
    t.b_2<T> call = this.call.b_4();
    // The disposable goes out before c() runs, so the observer can cancel this copy while it
    // executes.
    observer.a(new CallDisposable(call));

    boolean terminated = false;
    try {
      m_2<T> response = call.c();
      // Nothing is delivered while call.d() is true, both for the response and for the final a().
      if (!call.d()) {
        observer.a(response);
      }

      if (!call.d()) {
        terminated = true;
        observer.a();
      }
    } catch (Throwable t) {
      SdkController.rethrowFatal(t);
      // Once terminated is set the observer has already had its final a(), so a late throwable is
      // only reported.
      if (terminated) {
        SdkController.reportError(t);
      } else if (!call.d()) {
        try {
          observer.a(t);
        } catch (Throwable inner) {
          SdkController.rethrowFatal(inner);
          SdkController.reportError(new u0.a_2(t, inner));
        }
      }
    }
  }

  public static final class CallDisposable implements s0.b_2 {
    public final t.b_2<?> call;

    public CallDisposable(t.b_2<?> call) {
      this.call = call;
    }

    @Override public void c() {
      call.cancel();
    }
  }
}
