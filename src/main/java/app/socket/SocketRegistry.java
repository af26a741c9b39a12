/*
 * Keeps socket clients in a map keyed by address. createSocket builds a configured
 * SocketConnection, installs replaceSocket as its address listener and registers it, so an address
 * change moves the client to its new key.
 */
package app.socket;

import app.socket.api.SocketClient;
import app.socket.config.SocketConfig;

import com.zalnovio.sdk.bean.SocketAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责管理 Socket 实例（单例）
 */
public class SocketRegistry {
    public final Map<String, SocketClient> sockets = new HashMap<>();

    public SocketRegistry() {
        this.sockets.clear();
    }

    private void replaceSocket(SocketClient socket, SocketAddress old, SocketAddress address) {
        synchronized (this.sockets) {
            // The client under the old key is disconnected without reconnect before its entry
            // moves; when both keys are equal, the entry is simply replaced.
            SocketClient client = this.sockets.get(this.keyOf(old));
            if (client != null) {
                client.requestDisconnect(false);
            }

            this.sockets.remove(this.keyOf(old));
            this.sockets.put(this.keyOf(address), socket);
        }
    }

    public final SocketClient createSocket(SocketAddress address, SocketConfig config) {
        BaseSocketClient s = new SocketConnection(address);
        s.setConfig(config);

        s.addressListener = this::replaceSocket;

        synchronized (this.sockets) {
            // A client already stored under the same key is overwritten without being
            // disconnected.
            this.sockets.put(this.keyOf(address), s);
            return s;
        }
    }

    public final String keyOf(SocketAddress address) {
        // A null ip gives a key such as "null:80".
        return address.getIp() + ":" + address.getPort();
    }

    public static class InstanceHolder {
        public static final SocketRegistry INSTANCE = new SocketRegistry();
    }

}
