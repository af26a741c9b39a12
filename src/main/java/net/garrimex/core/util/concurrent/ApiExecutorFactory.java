/*
 * Lazily creates one shared HandlerExecutor. Its worker side is the looper of a started
 * HandlerThread, and its UI side is the main looper.
 */
package net.garrimex.core.util.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ApiExecutorFactory {

    /**
     * Created on the first request under the class lock, then reused for every later call.
     */
    private static ApiExecutor sHandlerExecutor;

    /**
     * One background thread for the whole module: tasks run one after another, in order.
     */
    public static synchronized ApiExecutor getHandlerExecutor() {
        if (sHandlerExecutor == null) {
            sHandlerExecutor = new HandlerExecutor();
        }
        return sHandlerExecutor;
    }

    private static class HandlerExecutor implements ApiExecutor {

        private final Handler mWorkHandler;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        HandlerExecutor() {
            HandlerThread thread = new HandlerThread("GarriMexExecutor");
            // The thread must be started before getLooper, which waits for its looper; the thread
            // is never quit.
            thread.start();
            mWorkHandler = new Handler(thread.getLooper());
        }

        @Override
        public void runAsync(Runnable runnable) {
            // Runnables enter the worker's single queue, so they run one at a time in the order
            // they were posted.
            mWorkHandler.post(runnable);
        }

        @Override
        public void runOnUiThread(Runnable runnable) {
            mMainHandler.post(runnable);
        }
    }
}
