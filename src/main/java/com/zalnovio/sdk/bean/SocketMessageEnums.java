/*
 * Defines the report socket type codes and one subclass per outgoing message. Each subclass fixes
 * its type in the constructor and turns its JSON string into the UTF-8 body that
 * SocketMessageProtocol.pack writes. Only the game report sets a stone, and pack adds the stone by
 * type, so the two must agree.
 */
package com.zalnovio.sdk.bean;

import java.nio.charset.StandardCharsets;

/**
 * Messages of the report socket and their type codes. This is the one place that describes
 * the wire format.
 *
 * <pre>
 * frame   = length(4) message                      see SocketMessageLengthProtocol
 * message = type(2) id(4) [stone(4)] body
 * </pre>
 * All numbers are big-endian. The body is UTF-8 JSON (empty for the heartbeat). The layout
 * follows the type: only type 10090 (game report and its ack) carries the stone (a random int,
 * a nonce). The client reader hands a message over as header = type(2) id(4) and body = the
 * rest (SocketReadData).
 *
 * <p>Client to server:
 * <ul>
 * <li>100 {@link HeartBeatMsg}: id 0, no body.</li>
 * <li>10085 {@link LoginMsg}: body {@link SocketReportData} of the signed-in user.</li>
 * <li>10088 {@link ActiveReportMsg}: body ActiveReportData.</li>
 * <li>10089 {@link FirstStartReportMsg}: body FirstStartData.</li>
 * <li>10090 {@link GameReportMsg}: stone, body {@link SocketReportData} with the signed report.</li>
 * </ul>
 * Server to client (the reply carries the id of the message it answers):
 * <ul>
 * <li>100: heartbeat reply.</li>
 * <li>10086: game user info (body JSON), sent after a login.</li>
 * <li>10087: game config (body JSON), sent after a login.</li>
 * <li>10088: active report ack.</li>
 * <li>10089: first-start report ack.</li>
 * <li>10090: game report ack (echoes the stone).</li>
 * </ul>
 * An ack has the type of the message it answers. A reply goes to the handler tracked under its
 * type (SocketClient.trackEvent).
 */
public class SocketMessageEnums {
    /**
     * Each code is sent as a 2-byte signed short, and every code here is below 32767, so the cast
     * in pack leaves it unchanged.
     */
    public static final int TYPE_HEART_BEAT = 100;
    public static final int TYPE_LOGIN = 10085;
    public static final int TYPE_GAME_USER_INFO = 10086;
    public static final int TYPE_GAME_CONFIG = 10087;
    public static final int TYPE_ACTIVE_REPORT = 10088;
    public static final int TYPE_FIRST_START_REPORT = 10089;
    public static final int TYPE_GAME_REPORT = 10090;

    /**
     * A null JSON becomes an empty body rather than null, so pack writes just the header for it.
     */
    private static byte[] utf8(String json) {
        return json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
    }

    public static class HeartBeatMsg extends SocketMessageProtocol {
        /**
         * Packs to 6 bytes, type 100 and id 0 with nothing after them, which the length prefix
         * turns into a 10-byte frame.
         */
        public HeartBeatMsg() {
            super(TYPE_HEART_BEAT, 0, new byte[0]);
        }
    }

    public static class LoginMsg extends SocketMessageProtocol {
        public LoginMsg(int id, String json) {
            super(TYPE_LOGIN, id, utf8(json));
        }
    }

    public static class ActiveReportMsg extends SocketMessageProtocol {
        public ActiveReportMsg(int id, String json) {
            super(TYPE_ACTIVE_REPORT, id, utf8(json));
        }
    }

    public static class FirstStartReportMsg extends SocketMessageProtocol {
        public FirstStartReportMsg(int id, String json) {
            super(TYPE_FIRST_START_REPORT, id, utf8(json));
        }
    }

    public static class GameReportMsg extends SocketMessageProtocol {
        /**
         * The stone is set after the shared constructor because that constructor takes none. With
         * a 20-byte body, pack gives 2 + 4 + 4 + 20 = 30 bytes.
         */
        public GameReportMsg(int id, int stone, String json) {
            super(TYPE_GAME_REPORT, id, utf8(json));
            this.stone = stone;
        }
    }
}
