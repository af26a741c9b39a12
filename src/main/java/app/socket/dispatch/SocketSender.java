/*
 * Queues connection events and hands them, in order, to every registered listener on one daemon
 * thread. Listeners therefore run on that thread and not on the producer's. Producers put
 * ConnectionEvents into eventQueue. EventThread takes them one at a time and calls deliver on the
 * event's own sender, which switches on the action name and calls the matching SocketListener
 * method. While stopped is set, events are discarded as they are taken.
 */
package app.socket.dispatch;

import app.socket.api.SocketListener;

import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.bean.SocketReadData;
import com.zalnovio.sdk.util.LogTool;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Delivers the connection events of one client to its listeners, one by one, on an event
 * thread.
 */
public class SocketSender {
    /**
     * Action names matched in deliver's switch; an unknown action reaches no listener.
     */
    public static final String ACTION_CONN_SUCCESS = "action_conn_success";
    public static final String ACTION_CONN_FAIL = "action_conn_fail";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_COMPLETE = "action_read_complete";

    /**
     * Unbounded, so producers never block, and events pile up while no EventThread is taking them.
     */
    public final BlockingQueue<ConnectionEvent> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write, so listeners can be added or removed during delivery; each loop sees the list
     * as it was when the loop began.
     */
    public final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    public SocketAddress address;
    /** While set, events are taken from the queue but not delivered. */
    public volatile boolean stopped;
    public EventThread eventThread;

    public SocketSender(SocketAddress address) {
        this.address = address;
    }

    private void deliver(ConnectionEvent evt) {
        for (SocketListener listener : listeners) {
            try {
                switch (evt.action) {
                    case ACTION_CONN_SUCCESS:
                        listener.onConnected(address);
                        break;
                    case ACTION_CONN_FAIL:
                        // Boolean.TRUE.equals treats a null or non-Boolean arg as false instead of
                        // throwing.
                        listener.onConnectFailed(address, Boolean.TRUE.equals(evt.arg));
                        break;
                    case ACTION_DISCONNECTION:
                        listener.onDisconnected(address, Boolean.TRUE.equals(evt.arg));
                        break;
                    case ACTION_READ_COMPLETE:
                        // The cast expects read data in arg; any other type throws
                        // ClassCastException, which the catch below logs.
                        listener.onResponse(address, (SocketReadData) evt.arg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A failing listener is logged, and the remaining listeners still receive the
                // event.
                LogTool.e(e);
            }
        }
    }

    /**
     * Runs for the life of the client and survives restarts.
     */
    public class EventThread extends Thread {

        public EventThread() {
            super("aw_socket_event");
            // A daemon thread, so this endlessly blocking loop does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                ConnectionEvent evt;
                try {
                    evt = eventQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt is the only way out of the loop.
                    return;
                }
                // Events skipped while stopped are not queued again; they are lost.
                if (!stopped) {
                    // Delivery goes to the sender named in the event, which need not be the one
                    // that owns this thread.
                    evt.sender.deliver(evt);
                }
            }
        }
    }

    /**
     * One event: an action name and its argument (the reconnect flag, or the read data).
     */
    public static class ConnectionEvent {
        public final String action;
        /**
         * A Boolean reconnect flag for connect-fail and disconnect events, the read data for
         * read-complete events.
         */
        public final Serializable arg;
        public final SocketSender sender;

        public ConnectionEvent(String action, Serializable arg, SocketSender sender) {
            this.action = action;
            this.arg = arg;
            this.sender = sender;
        }
    }
}
