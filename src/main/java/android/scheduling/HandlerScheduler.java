/*
 * Runs RxJava work on the thread of an Android Handler. Each createWorker call returns a new
 * HandlerWorker bound to the same Handler. HandlerWorker.schedule wraps the task in a
 * ScheduledRunnable and posts it as a Message whose obj is the worker. That token lets worker
 * disposal remove all of the worker's pending tasks in one call, while each ScheduledRunnable can
 * still cancel only itself. An exception thrown by a task is reported through SdkController and
 * then handed to the thread's uncaught-exception handler.
 */
package android.scheduling;

import android.os.Handler;
import android.os.Message;

import app.sdk.core.SdkController;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

/**
 * A Scheduler based on a {@link Handler}.
 */
public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler);
    }

    public static final class HandlerWorker extends Worker {
        public final Handler handler;
        public volatile boolean disposed;

        public HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker posts nothing and returns a no-op Disposable.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
            // Setting the runnable as the Message callback makes the Handler run it directly.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            // Negative delays are clamped: a delay of -5 seconds becomes max(0, -5000) = 0 ms.
            handler.sendMessageDelayed(message, Math.max(0L, unit.toMillis(delay)));

            // disposed is volatile, so a dispose() on another thread that runs after the check
            // above is seen here.
            if(disposed) {
                // Closed between register and now?
                handler.removeCallbacks(scheduled);
                return EmptyDisposable.INSTANCE;
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Removes every pending message whose obj is this worker; a task that is already
            // running is not stopped.
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    public static final class ScheduledRunnable implements Runnable, Disposable {
        public final Handler handler;
        public final Runnable task;
        public volatile boolean disposed;

        public ScheduledRunnable(Handler handler, Runnable task) {
            this.handler = handler;
            this.task = task;
        }

        @Override public void dispose() {
            // The flag is only reported by isDisposed; run() does not check it, so cancellation
            // relies on removeCallbacks.
            disposed = true;
            handler.removeCallbacks(this);
        }

        @Override public boolean isDisposed() {
            return disposed;
        }

        @Override public void run() {
            try {
                task.run();
            } catch (Throwable e) {
                IllegalStateException ise = new IllegalStateException("Fatal Exception thrown on Scheduler.", e);
                SdkController.reportError(ise);
                Thread thread = Thread.currentThread();
                // The error goes to the current thread's uncaught-exception handler, not back to
                // the Handler.
                thread.getUncaughtExceptionHandler().uncaughtException(thread, ise);
            }
        }
    }
}
