/*
 * Stands in for the report socket server that the SDK's report socket (AwInSDK.socketAddress,
 * app.socket.SocketConnection) talks to. Frames and messages are the ones described in
 * com.zalnovio.sdk.bean.SocketMessageEnums, read and written with the client's own
 * SocketMessageLengthProtocol, SocketMessageProtocol and SocketUtils. It answers the heartbeat
 * (100) and acks the active report (10088), the first-start report (10089) and game reports
 * (10090, echoing the stone), each with the id of the message it answers, and answers a login
 * (10085) with the user's game info (10086: its account) and the game config (10087: its app and
 * channel), made from that login's body; it keeps every message received.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnovio.sdk.bean.SocketMessageEnums;
import com.zalnovio.sdk.bean.SocketMessageLengthProtocol;
import com.zalnovio.sdk.bean.SocketMessageProtocol;
import com.zalnovio.sdk.util.SocketUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportSocketServer {

    private final SocketMessageLengthProtocol lengthProtocol = new SocketMessageLengthProtocol();
    private final List<SocketMessageProtocol> received = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    /** The latest connection; a reconnecting client replaces it. */
    private volatile Socket client;

    /** Starts on the loopback address; port 0 takes any free port. */
    public ReportSocketServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "standin-report-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
            Socket s = client;
            if (s != null) s.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /** Every message received so far, heartbeats included, in order. */
    public List<SocketMessageProtocol> received() {
        return received;
    }

    /** The messages of one type received so far. */
    public List<SocketMessageProtocol> received(int type) {
        List<SocketMessageProtocol> list = new ArrayList<>();
        for (SocketMessageProtocol msg : received) {
            if (msg.msgType == type) list.add(msg);
        }
        return list;
    }

    /** The body of a received message as text. */
    public static String body(SocketMessageProtocol msg) {
        return msg.body == null ? "" : new String(msg.body, StandardCharsets.UTF_8);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                client = s;
                Thread reader = new Thread(() -> readLoop(s), "standin-report-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] length = new byte[SocketMessageLengthProtocol.LENGTH_SIZE];
                in.readFully(length);
                byte[] message = new byte[lengthProtocol.getBodyLength(length)];
                in.readFully(message);
                SocketMessageProtocol msg = SocketUtils.parseMsgProtocol(message);
                received.add(msg);
                answer(socket, msg);
            }
        } catch (IOException e) {
            if (client == s) client = null;
        }
    }

    private void answer(Socket s, SocketMessageProtocol msg) throws IOException {
        int type = msg.msgType;
        switch (type) {
            case SocketMessageEnums.TYPE_HEART_BEAT:
            case SocketMessageEnums.TYPE_ACTIVE_REPORT:
            case SocketMessageEnums.TYPE_FIRST_START_REPORT:
            case SocketMessageEnums.TYPE_GAME_REPORT:
                SocketMessageProtocol ack = new SocketMessageProtocol(type, msg.msgId, new byte[0]);
                ack.stone = msg.stone;
                send(s, ack);
                break;
            case SocketMessageEnums.TYPE_LOGIN: {
                JSONObject login = JSON.parseObject(body(msg));
                reply(s, SocketMessageEnums.TYPE_GAME_USER_INFO, new JSONObject().fluentPut("account", login.get("account")));
                reply(s, SocketMessageEnums.TYPE_GAME_CONFIG, new JSONObject()
                        .fluentPut("app_id", login.get("app_id")).fluentPut("channel_id", login.get("channel_id")));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The client routes a reply by its id (SocketDispatcher), and SdkController.sendLoginMsg
     * awaits 10086 and 10087 under their types, so each answer carries its type as its id.
     */
    private void reply(Socket s, int type, JSONObject json) throws IOException {
        send(s, new SocketMessageProtocol(type, type, json.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }

    private void send(Socket s, SocketMessageProtocol msg) throws IOException {
        byte[] frame = lengthProtocol.pack(msg.pack());
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }
}
