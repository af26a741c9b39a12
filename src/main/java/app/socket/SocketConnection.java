/*
 * Supplies the TCP transport for the socket client. connect opens a new Socket with the configured
 * timeout. Once connected, it switches the client to state 2, starts the writer and the
 * dispatcher's timeout task, and sends startup and login traffic plus any messages stored for
 * resending. The stream getters return the live socket's streams or null.
 */
package app.socket;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.FirstStartData;
import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.bean.SocketMessageEnums;
import com.zalnovio.sdk.bean.SocketMessageProtocol;
import com.zalnovio.sdk.util.DeviceUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;

import app.sdk.core.SdkController;

import app.socket.dispatch.SocketDispatcher;
import app.socket.dispatch.SocketSender;

import app.socket.writer.SocketWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketConnection extends BaseSocketClient {
    public Socket socket;

    public SocketConnection(SocketAddress address) {
        super(address);
    }

    @Override
    public InputStream getInputStream() {
        // Returns null unless the socket exists, is connected and is not closed; an IOException
        // from the socket also yields null, so callers must check.
        if (this.socket != null && this.socket.isConnected() && !this.socket.isClosed()) {
            try {
                return this.socket.getInputStream();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public OutputStream getOutputStream() {
        if (this.socket != null && this.socket.isConnected() && !this.socket.isClosed()) {
            try {
                return this.socket.getOutputStream();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void connect() throws IOException {
        try {
            // Each call builds a new Socket, so a reconnect never reuses a closed one; the field
            // is assigned under the client's lock.
            synchronized (this) {
                // 创建socket
                this.socket = new Socket();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.state.set(0);
            // The RuntimeException reaches connectTask, which catches it too and reports a
            // connection failure.
            throw new RuntimeException("创建socket失败");
        }

        // 设置连接超时时间
        this.socket.connect(new InetSocketAddress(this.address.getIp(), this.address.getPort()), this.config.connectTimeout);

        // 禁用Nagle算法
        this.socket.setTcpNoDelay(true);

        // 连接成功
        if (this.socket.isConnected() && !this.socket.isClosed()) {

            SdkController.isSdkReady = true;
            LogTool.v("aw_socket", "socket连接成功");

            SocketSender.ConnectionEvent evt = new SocketSender.ConnectionEvent(SocketSender.ACTION_CONN_SUCCESS, null, this.sender);
            this.sender.eventQueue.offer(evt);

            // From here on writeBytes accepts bytes; it drops them in any other state.
            this.state.set(2);

            // The dispatcher and writer are created on the first successful connect and kept for
            // later reconnects.
            if (this.dispatcher == null) {
                this.dispatcher = new SocketDispatcher(this);
            }

            if (this.writer == null) {
                this.writer = new SocketWriter(this, this.sender);
            }

            this.writer.start();

            SocketDispatcher dispatcher = this.dispatcher;
            ExecutorService dispatchExecutor = dispatcher.executor;
            // disconnect shuts this executor down and nulls it, so each reconnect starts a fresh
            // single-thread executor running the timeout task.
            if (dispatchExecutor == null || dispatchExecutor.isShutdown()) {
                (dispatcher.executor = Executors.newSingleThreadExecutor()).execute(new SocketDispatcher.TimeoutTask(dispatcher));
            }

            this.writer.start();

            // isSdkReady was set above, so this depends only on whether the first-start report is
            // still needed.
            if (SdkController.isSdkReady && SPUtils.isNeedFirstStartReport()) {
                FirstStartData data = new FirstStartData();
                data.event_name = "sys.startup.first";
                String channel = Constants.CHANNEL_ID;
                // An empty channel id is reported as "0".
                data.channel_id = Kits.Empty.check(channel) ? "0" : channel;
                Map<String, String> map = new HashMap<>();
                map.put("packet_name", DeviceUtil.getPackageName());
                map.put("mac", DeviceUtil.getMac());
                data.event_properties = FastJsonUtils.toJson(map);
                String dataJson = FastJsonUtils.toJson(data);
                SdkController.dispatchSocketMessage(new SocketMessageEnums.FirstStartReportMsg(SdkController.getMsgId(), dataJson));
            }
            SdkController.reportActive();
            SdkController.sendLoginMsg();
            // 未发送消息重新发送
            ArrayList<SocketMessageProtocol> list = SPUtils.getSocketDataList();
            // Stored messages are dispatched again in list order; a list that Kits.Empty.check
            // reports as empty sends nothing.
            if (!Kits.Empty.check(list)) {
                for (int i = 0; i < list.size(); ++i) {
                    SdkController.dispatchSocketMessage(list.get(i));
                }
            }
        }
    }

}
