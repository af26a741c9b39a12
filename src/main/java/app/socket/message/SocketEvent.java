/*
 * Holds the message id that a sent request waits on. Subclasses handle the reply that matches it;
 * the default timeout only logs that id.
 */
package app.socket.message;

import com.zalnovio.sdk.bean.SocketReadData;
import com.zalnovio.sdk.util.LogTool;

/**
 * A reply awaited for a sent message, keyed by the message type (see SocketClient.trackEvent).
 */
public abstract class SocketEvent {
    public final int id;

    public SocketEvent(int id) {
        this.id = id;
    }

    /** Called with the reply that carries this id. */
    public abstract void handleMessage(SocketReadData readData);

    /** Called when no reply came within SocketConfig.eventTimeout. */
    public void onTimeout() {
        LogTool.v("aw_socket", "socket消息超时：" + id);
    }
}
