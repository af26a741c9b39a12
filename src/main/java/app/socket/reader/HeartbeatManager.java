/*
 * Registers itself once on the sender's listener list when built, so that connection events and
 * replies reach it. A connect starts a single-thread scheduled pulse and a disconnect shuts it
 * down. Each accepted reply resets the lost counter that every pulse raises. The counter and the
 * executor change only under the manager's lock.
 */
package app.socket.reader;

import app.socket.api.Heartbeat;
import app.socket.api.SocketClient;
import app.socket.api.SocketListener;
import app.socket.config.SocketConfig;
import app.socket.dispatch.SocketSender;

import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.bean.SocketReadData;
import com.zalnovio.sdk.util.LogTool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Heartbeat of a socket client. Once enabled and started it sends {@link #pulseData} every
 * {@link #pulseInterval} ms. A reply that {@link #pulseMatcher} accepts counts as the answer;
 * after {@link #MAX_LOST} pulses without an answer the client is disconnected with reconnect.
 * The pulse stops on disconnect and starts again on the next connect.
 */
public class HeartbeatManager implements Heartbeat, SocketListener {
    /**
     * Four ticks without an accepted reply cause a disconnect. Ticks one to three send the pulse
     * and raise lost to 1, 2 and 3; the fourth tick finds lost at 3 and disconnects.
     */
    public static final int MAX_LOST = 3;

    public SocketConfig config;
    public long pulseInterval;
    public byte[] pulseData;
    public PulseMatcher pulseMatcher;
    public boolean pulseEnabled;

    private final SocketClient client;
    private ScheduledExecutorService pulseExecutor;
    private int lost;

    public HeartbeatManager(SocketClient client, SocketSender sender) {
        this.client = client;
        this.config = client.getConfig();
        long interval = config == null ? 0L : config.pulseInterval;
        // An interval under one second, or a missing config, falls back to 1000 ms; a configured
        // 500 becomes 1000.
        this.pulseInterval = interval < 1000L ? 1000L : interval;
        if (!sender.listeners.contains(this)) {
            sender.listeners.add(this);
        }
    }

    @Override
    public synchronized void start() {
        // pulseEnabled and pulseData must both be set before connect or start. Otherwise no pulse
        // runs until the next start.
        if (!pulseEnabled || pulseData == null) {
            return;
        }
        // Shutting down the running executor first keeps a repeated start from leaving two pulses
        // running.
        stop();
        lost = 0;
        pulseExecutor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, the first pulse comes one interval after start, and a slow send
        // pushes the next pulse back.
        pulseExecutor.scheduleWithFixedDelay(this::pulse, pulseInterval, pulseInterval, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stop() {
        if (pulseExecutor != null) {
            pulseExecutor.shutdownNow();
            pulseExecutor = null;
        }
    }

    private void pulse() {
        synchronized (this) {
            if (lost >= MAX_LOST) {
                LogTool.v("aw_socket", "心跳丢失，断开重连");
                lost = 0;
                stop();
            } else {
                lost++;
                client.sendBytes(pulseData);
                return;
            }
        }
        // The disconnect is requested after the synchronized block, so the manager's lock is not
        // held while the client disconnects.
        client.requestDisconnect(true);
    }

    @Override
    public void onConnected(SocketAddress address) {
        start();
    }

    @Override
    public void onDisconnected(SocketAddress address, boolean reconnect) {
        stop();
    }

    @Override
    public synchronized void onResponse(SocketAddress address, SocketReadData readData) {
        if (pulseMatcher != null && pulseMatcher.matches(readData)) {
            // Any accepted reply resets the count, so only MAX_LOST pulses in a row without an
            // answer lead to a disconnect.
            lost = 0;
        }
    }

    /**
     * Tells whether a reply is the answer to the pulse.
     */
    public interface PulseMatcher {
        boolean matches(SocketReadData data);
    }
}
