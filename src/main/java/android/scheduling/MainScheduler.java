package android.scheduling;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;

/**
 * Holds the process-wide scheduler that runs work on the main looper's thread.
 */
public final class MainScheduler {
    public static final Scheduler mainScheduler;

    static {
        try {
            // Reading the holder builds the scheduler on first access of this class; any failure
            // is rethrown through Exceptions.
            Scheduler scheduler = SchedulerHolder.scheduler;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            mainScheduler = scheduler;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static final class SchedulerHolder {
        public static final Scheduler scheduler = new HandlerScheduler(
                new Handler(Looper.getMainLooper()));
    }
}
