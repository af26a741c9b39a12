/*
 * For each start, one read thread pulls bytes from the client's input stream and cuts them into
 * messages. It splits each message into header and body and queues it as a read-complete event for
 * the sender. Writes go through the output channel, which is a WriterQueue unless one was set.
 * stop hands off the read thread by clearing readThread.
 */
package app.socket.writer;

import app.channel.OutputChannel;
import app.socket.BaseSocketClient;
import app.socket.config.SocketConfig;
import app.socket.dispatch.SocketSender;

import com.zalnovio.sdk.bean.SocketMessageLengthProtocol;
import com.zalnovio.sdk.bean.SocketMessageProtocol;
import com.zalnovio.sdk.bean.SocketReadData;
import com.zalnovio.sdk.util.LogTool;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * IO of one connection: the {@link #channel} writes, and a read thread splits the input into
 * messages (by the config's length protocol) and queues each as a read event on the sender.
 * A read error disconnects the client with reconnect.
 */
public class SocketWriter {
    public OutputChannel channel;

    private final BaseSocketClient client;
    private final SocketSender sender;
    private SocketConfig config;
    /**
     * This field is volatile because the read thread compares itself with it on every loop and
     * again on failure.
     */
    private volatile Thread readThread;

    public SocketWriter(BaseSocketClient client, SocketSender sender) {
        this.client = client;
        this.sender = sender;
        this.config = client.getConfig();
    }

    public void setConfig(SocketConfig config) {
        this.config = config;
    }

    /**
     * Starts writing and reading; a running IO is left as it is.
     */
    public synchronized void start() {
        if (channel == null) {
            // The channel is created lazily and kept across stop and start, so a channel set from
            // outside is reused.
            channel = new WriterQueue(client);
        }
        channel.open();
        if (readThread == null || !readThread.isAlive()) {
            // The field is assigned before start, so the new thread already finds itself in
            // readThread when the loop checks.
            readThread = new Thread(this::readLoop, "aw_socket_reader");
            readThread.setDaemon(true);
            readThread.start();
        }
    }

    /**
     * Stops writing and reading.
     */
    public synchronized void stop() {
        if (channel != null) {
            channel.close();
        }
        // readThread is cleared before the interrupt, so once the loop's read returns or fails,
        // the loop exits without asking for a disconnect.
        Thread thread = readThread;
        readThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void readLoop() {
        Thread self = Thread.currentThread();
        try {
            InputStream in = client.getInputStream();
            if (in == null) {
                throw new IOException("socket已关闭");
            }
            DataInputStream input = new DataInputStream(in);
            while (readThread == self) {
                byte[] message;
                // The config is read for every message, so a config passed to setConfig applies
                // from the next message on.
                SocketMessageLengthProtocol protocol = config.lengthProtocol;
                if (protocol != null) {
                    byte[] length = new byte[SocketMessageLengthProtocol.LENGTH_SIZE];
                    input.readFully(length);
                    // The body size comes from the fixed-size length prefix. readFully blocks
                    // until the whole body has arrived and throws EOFException if the stream ends
                    // first.
                    message = new byte[protocol.getBodyLength(length)];
                    input.readFully(message);
                } else {
                    // Without a length protocol, each read becomes one message of at most 1024
                    // bytes, holding whatever had arrived.
                    byte[] buffer = new byte[1024];
                    int n = input.read(buffer);
                    if (n < 0) {
                        throw new EOFException();
                    }
                    message = Arrays.copyOf(buffer, n);
                }
                // A message shorter than the header becomes all header with an empty body: a
                // 2-byte message gives a 2-byte header and a 0-byte body.
                int headerLength = Math.min(SocketMessageProtocol.HEADER_LENGTH, message.length);
                SocketReadData data = new SocketReadData(Arrays.copyOfRange(message, 0, headerLength),
                        Arrays.copyOfRange(message, headerLength, message.length));
                sender.eventQueue.offer(new SocketSender.ConnectionEvent(SocketSender.ACTION_READ_COMPLETE, data, sender));
            }
        } catch (IOException e) {
            // Only the current read thread requests the reconnect. A thread already replaced or
            // stopped ends without one.
            if (readThread == self) {
                LogTool.v("aw_socket", "socket读取失败：" + e.getMessage());
                client.requestDisconnect(true);
            }
        }
    }
}
