/*
 * Stands in for the report socket server that the SDK's report socket (AwInSDK.socketAddress,
 * app.socket.SocketConnection) talks to. Frames and messages are the ones described in
 * com.zalnovio.sdk.bean.SocketMessageEnums, read and written with the client's own
 * SocketMessageLengthProtocol, SocketMessageProtocol and SocketUtils. It answers the heartbeat
 * (100) and acks the active report (10088), the first-start report (10089) and game reports
 * (10090, echoing the stone), each with the id of the message it answers; it keeps every
 * message received, and can push game user info (10086) or game config (10087) to the client.
 */
package standin;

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

    /**
     * Sends a message of this type (10086 game user info, 10087 game config) with the JSON body
     * to the connected client. The client routes a reply by its id (SocketDispatcher), and
     * SdkController.sendLoginMsg awaits these two under ids 10086 and 10087 (10 s, the event
     * timeout of SocketConfig), so the push carries its type as its id.
     */
    public void push(int type, String json) throws IOException {
        Socket s = client;
        if (s == null) throw new IOException("no client connected");
        send(s, new SocketMessageProtocol(type, type, json.getBytes(StandardCharsets.UTF_8)));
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
            default:
                // 10085 (login) is kept without an answer; push() sends 10086 and 10087.
                break;
        }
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
