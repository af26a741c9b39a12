/*
 * Lazily creates one process-wide pair of thread pools and hands them out. The class itself offers
 * no way to shut them down.
 */
package com.zalnovio.sdk.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background pools: networkIO for one-off blocking work (requests, id look-ups, socket
 * close), scheduledExecutor for the periodic SDK tasks (polling, event upload, network check,
 * roll messages, Adjust attribution).
 */
public class AppExecutors {

    /**
     * Volatile, so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile AppExecutors instance;

    private final ExecutorService networkIO;
    private final ScheduledExecutorService scheduledExecutor;

    private AppExecutors() {
        // Each pool keeps at most 3 threads, and further tasks wait in its queue rather than
        // starting more threads.
        networkIO = Executors.newFixedThreadPool(3, new NamedThreadFactory("aw-network-"));
        scheduledExecutor = Executors.newScheduledThreadPool(3, new NamedThreadFactory("aw-scheduled-"));
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }

    /** Daemon threads, so the pools never keep the process alive on their own. */
    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        /**
         * Starts at 1, so the first threads are named aw-network-1 and aw-scheduled-1.
         */
        private final AtomicInteger count = new AtomicInteger(1);

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Each factory has its own counter, so the two pools are numbered separately.
            Thread thread = new Thread(r, prefix + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
