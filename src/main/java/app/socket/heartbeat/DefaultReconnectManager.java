/*
 * Listens for connection results and schedules reconnect attempts on a HandlerThread created on
 * demand. Failures and drops that ask for a reconnect call postReconnect. The posted task then
 * either starts the client or, if the client cannot connect yet, posts itself again. A successful
 * connection or stop quits the thread, ending all pending attempts.
 */
package app.socket.heartbeat;

import android.os.Handler;
import android.os.HandlerThread;

import app.socket.api.SocketClient;

import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.util.LogTool;

/**
 * Default reconnect manager. After a lost connection or a failed attempt that asks for a
 * reconnect, it tries again every {@link #RECONNECT_DELAY} ms on a thread of its own, which
 * lives until a connection succeeds.
 */
public class DefaultReconnectManager extends ReconnectManager {
    public static final long RECONNECT_DELAY = 3000L;

    /** Alive while reconnecting. */
    public HandlerThread thread;
    private Handler handler;

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // client is read once into a local, so the checks and the call use the same object.
            // null means no client is attached, and the retries stop.
            SocketClient c = client;
            if (c == null) {
                return;
            }
            if (c.canConnect()) {
                LogTool.v("aw_socket", "socket重连");
                c.start();
            } else {
                // While canConnect is false, it checks again after another 3000 ms, which keeps
                // the thread alive.
                postReconnect();
            }
        }
    };

    private synchronized void postReconnect() {
        // A new thread is needed on the first attempt and after quit, because a quit HandlerThread
        // cannot be started again.
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new HandlerThread("aw_socket_reconnect");
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper());
        }
        // Removing first keeps at most one pending attempt. A burst of failures therefore still
        // leads to a single try, 3 s after the last failure.
        this.handler.removeCallbacks(reconnectTask);
        this.handler.postDelayed(reconnectTask, RECONNECT_DELAY);
    }

    private synchronized void quit() {
        if (this.thread != null) {
            this.thread.quit();
            // Clearing both fields lets the next postReconnect build a fresh thread.
            this.thread = null;
            this.handler = null;
        }
    }

    @Override
    public void onConnected(SocketAddress address) {
        quit();
    }

    @Override
    public void onConnectFailed(SocketAddress address, boolean reconnect) {
        if (reconnect) {
            postReconnect();
        }
    }

    @Override
    public void onDisconnected(SocketAddress address, boolean reconnect) {
        if (reconnect) {
            postReconnect();
        }
    }

    @Override
    public synchronized void stop() {
        // super.stop runs first, then the thread is quit, both under the same lock that
        // postReconnect takes.
        super.stop();
        quit();
    }
}
