/*
 * Holds a lazily created process-wide SocketManager and the socket client, config and context
 * fields it exposes. getSocket() returns the stored client and logs an error when none has been
 * set.
 */
package socket;

import android.content.Context;

import app.socket.SocketRegistry;
import app.socket.api.SocketClient;
import app.socket.config.SocketConfig;

import com.zalnovio.sdk.util.LogTool;

public class SocketManager {

    public static final SocketRegistry registry = SocketRegistry.InstanceHolder.INSTANCE;
    public volatile static SocketManager instance = null;

    public SocketConfig config;
    public SocketClient socket;
    public Context context;


    public static SocketManager getInstance() {

        // Double-checked locking on the volatile field creates only one instance, even when
        // threads race on the first call.
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();

                }
            }
        }
        return instance;
    }



    public SocketClient getSocket(){

        if (socket == null) {
            LogTool.e("aw_socket" ,"未创建socket连接");
        }

        return socket;
    }
}
