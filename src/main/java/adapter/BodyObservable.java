package adapter;

import app.sdk.core.SdkController;

import m0.h_2;

import t.m_2;

/**
 * Unwraps each m_2 from upstream: response.b is passed on when response.a.j() is true, otherwise
 * the stream ends with an HttpException.
 */
public final class BodyObservable<T> extends m0.f_2<T> {
  public final m0.f_2<m_2<T>> upstream;

  public BodyObservable(m0.f_2<m_2<T>> upstream) {
    this.upstream = upstream;
  }

  @Override public void b(h_2<? super T> observer) {
    upstream.a(new BodyObserver<T>(observer));
  }

  public static class BodyObserver<R> implements h_2<m_2<R>> {
    public final h_2<? super R> observer;
    /**
     * Set once a failed response has been turned into an error. After that, a() and a(Throwable)
     * from upstream are no longer forwarded.
     */
    public boolean terminated;

    public BodyObserver(h_2<? super R> observer) {
      this.observer = observer;
    }

    @Override public void a() {
      if (!terminated) {
        observer.a();
      }
    }

    @Override public void a(Throwable throwable) {
      if (!terminated) {
        observer.a(throwable);
      } else {
        // A second error after termination cannot reach the observer, so it is reported with the
        // first one as its cause.
        Throwable broken = new AssertionError(
            "This should never happen! Report as a bug with the full stacktrace.");
        broken.initCause(throwable);
        SdkController.reportError(broken);
      }
    }

    @Override public void a(s0.b_2 disposable) {
      observer.a(disposable);
    }

    @Override public void a(m_2<R> response) {
      if (response.a.j()) {
        observer.a(response.b);
      } else {
        terminated = true;
        HttpException httpException = new HttpException(response);
        try {
          observer.a(httpException);
        } catch (Throwable inner) {
          SdkController.rethrowFatal(inner);
          SdkController.reportError(new u0.a_2(httpException, inner));
        }
      }
    }
  }
}
