/*
 * Runs the life cycle of a socket client. start prepares the heartbeat, the reconnect manager, the
 * sender's event thread and a thread pool, then runs connectTask, whose connect comes from a
 * subclass. requestDisconnect tears the connection down on a network thread. The state counter is
 * the shared gate: 0 after a failure or disconnect, 1 from start, 2 once connect succeeds and 3
 * while a disconnect is pending. Connection changes are reported by offering ConnectionEvents to
 * the sender's event queue, and setConfig pushes one config into the writer, heartbeat and
 * dispatcher.
 */
package app.socket;

import android.os.HandlerThread;

import app.channel.OutputChannel;
import app.socket.api.Heartbeat;
import app.socket.api.SocketClient;
import app.socket.api.SocketListener;
import app.socket.callback.AddressChangeListener;
import app.socket.config.SocketConfig;
import app.socket.dispatch.SocketDispatcher;
import app.socket.dispatch.SocketSender;
import app.socket.heartbeat.ReconnectManager;
import app.socket.heartbeat.DefaultReconnectManager;
import app.socket.message.SocketEvent;
import app.socket.message.SocketMessage;
import app.socket.reader.HeartbeatManager;
import app.socket.writer.SocketWriter;
import app.socket.writer.WriterQueue;

import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.bean.SocketMessageLengthProtocol;
import com.zalnovio.sdk.util.AppExecutors;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;

import socket.SocketManager;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseSocketClient implements SocketClient {
    public SocketAddress address;
    public SocketConfig config;
    public final AtomicInteger state = new AtomicInteger(0);
    public ExecutorService executor;
    public SocketDispatcher dispatcher;
    public ReconnectManager reconnectManager;
    public AddressChangeListener addressListener;
    public SocketSender sender;
    public HeartbeatManager heartbeat;
    public SocketWriter writer;
    /**
     * Runs on the pool started by start. Any exception thrown by connect resets state to 0, so
     * canConnect can succeed again, and queues a failure event with its flag set to true.
     */
    public final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            try {
                BaseSocketClient.this.connect();
            } catch (Exception e) {
                LogTool.v("aw_socket", "socket连接失败");
                BaseSocketClient.this.state.set(0);
                SocketSender.ConnectionEvent evt = new SocketSender.ConnectionEvent(SocketSender.ACTION_CONN_FAIL, true, BaseSocketClient.this.sender);
                BaseSocketClient.this.sender.eventQueue.offer(evt);
            }
        }
    };

    public abstract void connect() throws IOException;

    public BaseSocketClient(SocketAddress address) {
        this.address = address;
        this.sender = new SocketSender(address);
    }

    @Override
    public SocketConfig getConfig() {
        return this.config;
    }

    @Override
    public synchronized SocketClient send(SocketMessage msg) {
        // msg.pack() produces the bytes, which take the same path as sendBytes, so a message sent
        // while not connected is dropped.
        this.writeBytes(msg.pack());
        return this;
    }

    /**
     * 设置配置
     */
    @Override
    public Object configure(SocketConfig config) {
        this.setConfig(config);
        return this;
    }

    @Override
    public void removeListener(SocketListener listener) {
        this.sender.listeners.remove(listener);
    }

    @Override
    public void trackEvent(SocketEvent event) {
        SocketDispatcher dispatcher = this.dispatcher;
        if (dispatcher != null) {
            String key = String.valueOf(event.id);
            dispatcher.events.put(key, event);
            SocketConfig config = dispatcher.config;
            // A dispatcher without a config falls back to the default event timeout, in
            // milliseconds.
            long timeout = (config == null ? SocketConfig.defaultConfig() : config).eventTimeout;
            dispatcher.timeouts.add(dispatcher.new TimeoutEntry(key, timeout, TimeUnit.MILLISECONDS));
        }
    }

    @Override
    public synchronized void requestDisconnect(boolean reconnect) {
        // Only a connected client (state 2) can start a disconnect; the state 3 set below makes
        // repeated calls return here.
        if (this.state.get() != 2) {
            return;
        }
        // With reconnect, a live reconnect thread cancels the request. The cast assumes the reconnect
        // manager is a DefaultReconnectManager; a client without one disconnects.
        if (reconnect && this.reconnectManager != null) {
            HandlerThread thread = ((DefaultReconnectManager) this.reconnectManager).thread;
            if (thread != null && thread.isAlive()) {
                return;
            }
        }

        // State moves to 3 before the work is handed off, so writeBytes stops queuing and this
        // method ignores further calls.
        this.state.set(3);

        // The teardown runs on the network executor, so this synchronized method returns without
        // waiting for the socket to close.
        AppExecutors.getInstance().networkIO().execute(() -> this.disconnect(reconnect));
    }

    /**
     * 断开socket连接
     */
    private void disconnect(boolean reconnect) {
        try {
            // The writer is stopped first so nothing more is written to a socket that is about to
            // close.
            if (this.writer != null) {
                this.writer.stop();
            }

            // 关闭事件(sid)处理线程
            SocketDispatcher dispatcher = this.dispatcher;
            if (dispatcher != null) {
                ExecutorService dispatchExecutor = dispatcher.executor;
                if (dispatchExecutor != null && !dispatchExecutor.isShutdown()) {
                    // shutdownNow interrupts the dispatcher's timeout task; nulling the field lets
                    // the next successful connect start a fresh executor.
                    dispatcher.executor.shutdownNow();
                    dispatcher.executor = null;
                }
            }
            if (this.executor != null && !this.executor.isShutdown()) {
                // shutdown lets a connect task that is already running finish; start builds a new
                // pool when this field is null.
                this.executor.shutdown();
                this.executor = null;
            }

            // The cast requires this client to be a SocketConnection.
            Socket socket = ((SocketConnection) this).socket;
            if (socket != null) {
                socket.close();
            }

            LogTool.v("aw_socket", "关闭socket连接");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed close still ends the connection, so a reconnect stays possible.
        this.state.set(0);
        SocketSender.ConnectionEvent evt = new SocketSender.ConnectionEvent(SocketSender.ACTION_DISCONNECTION, reconnect, this.sender);
        this.sender.eventQueue.offer(evt);
    }

    @Override
    public synchronized void sendBytes(byte[] bytes) {
        this.writeBytes(bytes);
    }

    public synchronized SocketClient setConfig(SocketConfig config) {
        // A null config is ignored, and the old one stays in place.
        if (config == null) {
            return this;
        }

        this.config = config;

        if (this.writer != null) {
            this.writer.setConfig(config);
        }

        if (this.heartbeat != null) {
            this.heartbeat.config = config;
            long interval = config.pulseInterval;
            // The pulse interval is floored at 1000 ms: 200 becomes 1000, and 5000 stays 5000.
            this.heartbeat.pulseInterval = interval < 1000L ? 1000L : interval;
        }

        if (this.dispatcher != null) {
            this.dispatcher.config = config;
        }

        // Swaps the reconnect manager only when one is already attached and the config carries a
        // different one, or none. The old manager is stopped before the new one is attached.
        if (this.reconnectManager != null && !this.reconnectManager.equals(config.reconnectManager)) {
            this.reconnectManager.stop();
            this.reconnectManager = config.reconnectManager;
            if (this.reconnectManager != null) {
                this.reconnectManager.attach(this);
            }
        }
        return this;
    }

    /**
     * Bytes are queued, not written. They reach the writer channel's pending queue only when a
     * writer exists, state is 2 and the queue is not closed, and are silently dropped otherwise.
     * config must be set, because its length protocol, when present, frames the payload first. The
     * cast requires the writer's channel to be a WriterQueue.
     */
    public final SocketClient writeBytes(byte[] bytes) {
        if (this.writer != null && this.state.get() == 2) {
            // 消息入队
            SocketMessageLengthProtocol protocol = this.config.lengthProtocol;
            if (protocol != null) {
                bytes = protocol.pack(bytes);
            }

            OutputChannel channel = this.writer.channel;
            if (channel != null) {
                WriterQueue queue = (WriterQueue) channel;
                if (!queue.closed) {
                    queue.pending.offer(bytes);
                }
            }
        }
        return this;
    }

    @Override
    public synchronized void start() {
        LogTool.v("aw_socket", "socket开始连接");

        if (this.address.getIp() == null) {
            LogTool.e("aw_socket", "请检查是否设置了IP地址");
        }
        // State 1 marks a start in progress, so canConnect returns false until the attempt ends.
        this.state.set(1);

        if (this.heartbeat == null) {
            this.heartbeat = new HeartbeatManager(this, this.sender);
        }

        // Any earlier reconnect manager is stopped and replaced by the config's one, which may be
        // null; start therefore needs a config to have been set.
        if (this.reconnectManager != null) {
            this.reconnectManager.stop();
        }
        this.reconnectManager = this.config.reconnectManager;
        if (this.reconnectManager != null) {
            this.reconnectManager.attach(this);
        }

        if (this.sender != null) {
            this.sender.stopped = false;
            // The sender's event thread is created only once and reused across restarts, after its
            // stopped flag is cleared.
            if (this.sender.eventThread == null) {
                (this.sender.eventThread = this.sender.new EventThread()).start();
            }
        }

        // A pool shut down by disconnect is replaced, so start can follow a disconnect.
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Executors.newCachedThreadPool();
        }
        this.executor.execute(this.connectTask);
    }

    @Override
    public Heartbeat getHeartbeat() {
        return this.heartbeat;
    }

    @Override
    public boolean canConnect() {
        // Needs both a network connection and state 0, so it is false while starting, connected or
        // disconnecting.
        return Kits.isNetConnected(SocketManager.getInstance().context) && this.state.get() == 0;
    }

    @Override
    public synchronized void setAddress(SocketAddress address) {
        // The old address goes to the listener so the registry can re-key this client; the sender
        // gets the new address before that.
        SocketAddress old = this.address;
        this.address = address;

        if (this.sender != null) {
            this.sender.address = address;
        }

        if (this.addressListener != null) {
            this.addressListener.onAddressChanged(this, old, address);
        }
    }

    public void addListener(SocketListener listener) {
        SocketSender sender = this.sender;
        // A listener that is already present is not added again.
        if (!sender.listeners.contains(listener)) {
            sender.listeners.add(listener);
        }
    }

}
