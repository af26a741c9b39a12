/*
 * Exercises the report socket on its own, without the app's start-up. It covers packing and
 * parsing of messages and the length frame around them. It covers how SocketMessageHandler clears
 * the saved flags and stored messages that an ack answers. It also covers how a client handles a
 * config with or without a reconnect manager. split packs a message and cuts it back into the
 * header and body a handler receives, and the client test points a real socket client at a
 * loopback ServerSocket and polls its state with waitFor.
 */
package socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.bean.SocketMessageEnums;
import com.zalnovio.sdk.bean.SocketMessageLengthProtocol;
import com.zalnovio.sdk.bean.SocketMessageProtocol;
import com.zalnovio.sdk.bean.SocketReadData;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.SocketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.socket.BaseSocketClient;
import app.socket.SocketRegistry;
import app.socket.config.SocketConfig;

/** The report socket's framing and its ack handling. */
@RunWith(RobolectricTestRunner.class)
public class SocketProtocolTest {

    /**
     * Cuts the packed bytes at HEADER_LENGTH, so the handler gets header and body as separate
     * parts.
     */
    private static SocketReadData split(SocketMessageProtocol msg) {
        byte[] bytes = msg.pack();
        int header = SocketMessageProtocol.HEADER_LENGTH;
        return new SocketReadData(Arrays.copyOf(bytes, header), Arrays.copyOfRange(bytes, header, bytes.length));
    }

    @Test
    public void framingRoundTrips() {
        // Message id 18, stone 12345 and a JSON body.
        SocketMessageEnums.GameReportMsg report = new SocketMessageEnums.GameReportMsg(18, 12345, "{\"a\":1}");
        byte[] bytes = report.pack();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // ByteBuffer reads big-endian by default, so these checks fix the wire layout: a short
        // type, an int message id, then the int stone.
        assertEquals(SocketMessageEnums.TYPE_GAME_REPORT, buffer.getShort());
        assertEquals(18, buffer.getInt());
        assertEquals(12345, buffer.getInt());
        SocketMessageProtocol parsed = SocketUtils.parseMsgProtocol(bytes);
        assertEquals(12345, parsed.getStone());
        assertEquals("{\"a\":1}", new String(parsed.getBody(), StandardCharsets.UTF_8));
        // only the game report carries a stone
        SocketMessageProtocol login = SocketUtils.parseMsgProtocol(new SocketMessageEnums.LoginMsg(18, "{}").pack());
        assertEquals("{}", new String(login.getBody(), StandardCharsets.UTF_8));
        // A heartbeat carries an empty body array, not null.
        assertEquals(0, new SocketMessageEnums.HeartBeatMsg().getBody().length);

        SocketMessageLengthProtocol length = new SocketMessageLengthProtocol();
        // The frame is a LENGTH_SIZE prefix that holds the packet's length, followed by the packet
        // unchanged.
        byte[] frame = length.pack(bytes);
        assertEquals(bytes.length, length.getBodyLength(Arrays.copyOf(frame, SocketMessageLengthProtocol.LENGTH_SIZE)));
        assertArrayEquals(bytes, Arrays.copyOfRange(frame, SocketMessageLengthProtocol.LENGTH_SIZE, frame.length));
    }

    @Test
    public void acksClearWhatTheyAnswer() {
        AwInSDK.mApplication = RuntimeEnvironment.getApplication();
        // On a fresh store the active report is still owed.
        assertTrue(SPUtils.isNeedActiveReport());
        // An ack of type 10088, with message id 18 and an empty body, clears the active-report
        // flag.
        new SocketMessageHandler(10088, 10088).handleMessage(split(new SocketMessageProtocol(10088, 18, new byte[0])));
        assertFalse(SPUtils.isNeedActiveReport());
        // The first-start flag survives that ack, because each ack clears only what it answers.
        assertTrue(SPUtils.isNeedFirstStartReport());
        new SocketMessageHandler(10089, 10089).handleMessage(split(new SocketMessageProtocol(10089, 18, new byte[0])));
        assertFalse(SPUtils.isNeedFirstStartReport());

        SPUtils.saveSocketData(new SocketMessageEnums.GameReportMsg(18, 7, "{}"));
        SPUtils.saveSocketData(new SocketMessageEnums.ActiveReportMsg(18, "{}"));
        // The 10090 ack removes the stored game report, while the stored active report, of type
        // 10088, stays.
        new SocketMessageHandler(10090, 10090).handleMessage(split(new SocketMessageProtocol(10090, 18, new byte[0])));
        assertEquals(1, SPUtils.getSocketDataList().size());
        assertEquals(10088, SPUtils.getSocketDataList().get(0).getMsgType());
    }

    @Test
    public void clientWithoutReconnectDisconnectsAndDropsItsReconnectManager() throws Exception {
        AwInSDK.mApplication = RuntimeEnvironment.getApplication();
        // A loopback server on a free port; with a backlog of 5, the client's connect completes
        // even though accept is never called.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            SocketConfig noReconnect = SocketConfig.defaultConfig();
            noReconnect.reconnectManager = null;
            BaseSocketClient client = (BaseSocketClient) new SocketRegistry().createSocket(
                    new SocketAddress(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort()), noReconnect);
            // a lost connection (reconnect) of a client without a reconnect manager disconnects it
            client.start();
            // Waits until start has taken the client to state 2 before the reconnect is requested.
            waitFor(() -> client.state.get() == 2);
            client.requestDisconnect(true);
            waitFor(() -> client.state.get() == 0);
            // a config without a reconnect manager stops the attached one
            client.setConfig(SocketConfig.defaultConfig());
            client.start();
            waitFor(() -> client.state.get() == 2);
            client.setConfig(noReconnect);
            // Setting a config without a manager leaves the client with no reconnect manager.
            assertNull(client.reconnectManager);
        }
    }

    /**
     * Polls every 20 ms with a real sleep and fails the test once 5 s have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
