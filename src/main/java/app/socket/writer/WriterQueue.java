/*
 * The writer thread blocks on pending, then writes and flushes each frame whole. closed is the
 * stop flag shared with that thread; close also interrupts the thread and drops any frames not yet
 * written. open does nothing while a live writer runs, and after a close it starts a fresh thread.
 */
package app.socket.writer;

import app.channel.OutputChannel;
import app.socket.api.SocketClient;

import com.zalnovio.sdk.util.LogTool;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes queued frames to the client's output stream on a thread of its own. A write error
 * disconnects the client with reconnect.
 */
public class WriterQueue implements OutputChannel {
    /**
     * closed starts as true, so nothing is written until open is called.
     */
    public volatile boolean closed = true;
    public final BlockingQueue<byte[]> pending = new LinkedBlockingQueue<>();

    private final SocketClient client;
    private Thread thread;

    public WriterQueue(SocketClient client) {
        this.client = client;
    }

    @Override
    public synchronized void open() {
        if (!closed && thread != null && thread.isAlive()) {
            return;
        }
        closed = false;
        thread = new Thread(this::writeLoop, "aw_socket_writer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void close() {
        closed = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        // Frames queued before close are dropped, so a reopened channel never writes them.
        pending.clear();
    }

    private void writeLoop() {
        try {
            while (!closed) {
                // take blocks until a frame is queued. The interrupt from close ends the wait with
                // InterruptedException.
                byte[] bytes = pending.take();
                OutputStream out = client.getOutputStream();
                if (out == null) {
                    throw new IOException("socket已关闭");
                }
                out.write(bytes);
                out.flush();
            }
        } catch (InterruptedException e) {
            // closed
        } catch (IOException e) {
            // A write error after close is ignored. Only a failure while the channel is open
            // requests the reconnect.
            if (!closed) {
                LogTool.v("aw_socket", "socket写入失败：" + e.getMessage());
                client.requestDisconnect(true);
            }
        }
    }
}
