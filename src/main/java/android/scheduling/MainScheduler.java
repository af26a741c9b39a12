package android.scheduling;

import android.os.Handler;
import android.os.Looper;

import error.ErrorUtils;

import reactive.Scheduler;

/**
 * Holds the process-wide scheduler that runs work on the main looper's thread.
 */
public final class MainScheduler {
    public static final Scheduler mainScheduler;

    static {
        try {
            // Reading the holder builds the scheduler on first access of this class; any failure
            // is rethrown through ErrorUtils.
            Scheduler scheduler = SchedulerHolder.scheduler;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            mainScheduler = scheduler;
        } catch (Throwable ex) {
            throw ErrorUtils.propagate(ex);
        }
    }

    public static final class SchedulerHolder {
        public static final Scheduler scheduler = new HandlerScheduler(
                new Handler(Looper.getMainLooper()));
    }
}
