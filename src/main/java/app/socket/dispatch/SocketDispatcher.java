/*
 * Matches replies to pending SocketEvents and expires the ones that get no reply. Pending events
 * are kept in events, keyed by message type as a decimal string, and their deadlines in timeouts.
 * onResponse removes both for a matching reply. TimeoutTask, run on executor, blocks on timeouts
 * and calls onTimeout for any event still pending. Whichever side removes the event from the map
 * first owns it, so an event gets either its reply or its timeout, never both.
 */
package app.socket.dispatch;

import app.socket.BaseSocketClient;
import app.socket.api.SocketListener;
import app.socket.config.SocketConfig;
import app.socket.message.SocketEvent;

import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.bean.SocketReadData;
import com.zalnovio.sdk.util.LogTool;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Routes each reply to the event tracked under the message type in the reply header (bytes 0..1)
 * and drops events whose reply does not come in time.
 */
public class SocketDispatcher implements SocketListener {
    /**
     * Shared by the event thread and the timeout thread, so it must be concurrent.
     */
    public final Map<String, SocketEvent> events = new ConcurrentHashMap<>();
    public final DelayQueue<TimeoutEntry> timeouts = new DelayQueue<>();
    public SocketConfig config;
    /** Runs the {@link TimeoutTask}. */
    public ExecutorService executor;

    public SocketDispatcher(BaseSocketClient client) {
        this.config = client.getConfig();
        // Registered as a listener, so replies reach onResponse on the client's event thread.
        client.addListener(this);
    }

    @Override
    public void onResponse(SocketAddress address, SocketReadData readData) {
        // Reads the first two header bytes big-endian as a signed short. For example, 0x01 0x2C
        // gives the key "300", and values above 0x7FFF become negative keys.
        String key = String.valueOf(ByteBuffer.wrap(readData.getHeaderData(), 0, 2).getShort());
        // Uses remove rather than get, so a reply claims its event only once and a later duplicate
        // is dropped.
        SocketEvent event = events.remove(key);
        if (event == null) {
            return;
        }
        // Scans the whole queue and removes every entry with this id, so the timeout thread never
        // wakes for it.
        timeouts.removeIf(entry -> entry.id.equals(key));
        event.handleMessage(readData);
    }

    /**
     * Expiry of one tracked event.
     */
    public class TimeoutEntry implements Delayed {
        public final String id;
        private final long deadline;

        public TimeoutEntry(String id, long timeout, TimeUnit unit) {
            this.id = id;
            // nanoTime keeps deadlines unaffected by wall-clock changes. For example, a 10000 ms
            // timeout puts the deadline 10 s ahead.
            this.deadline = System.nanoTime() + unit.toNanos(timeout);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            // Orders entries by remaining delay, so the head of the queue is always the soonest
            // deadline.
            return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
        }
    }

    /**
     * Takes expired entries until interrupted and tells their events about the timeout.
     */
    public static class TimeoutTask implements Runnable {
        private final SocketDispatcher dispatcher;

        public TimeoutTask(SocketDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        public void run() {
            // take blocks until the next deadline passes; the loop ends only when the thread is
            // interrupted.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    TimeoutEntry entry = dispatcher.timeouts.take();
                    // Null when onResponse has already claimed the event, so a reply and a timeout
                    // never both reach it.
                    SocketEvent event = dispatcher.events.remove(entry.id);
                    if (event != null) {
                        event.onTimeout();
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // Other exceptions, such as one thrown by onTimeout, are logged, and the loop
                    // keeps serving later deadlines.
                    LogTool.e(e);
                }
            }
        }
    }
}
