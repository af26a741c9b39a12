/*
 * Stateless byte helpers: read a big-endian int, join two arrays, and split one message into a
 * 2-byte type, a 4-byte id, an optional 4-byte stone and the remaining body.
 */
package com.zalnovio.sdk.util;

import com.zalnovio.sdk.bean.SocketMessageProtocol;

import java.nio.ByteBuffer;

/**
 * Byte helpers for the report socket (layout in SocketMessageEnums).
 */
public class SocketUtils {

    /**
     * Reads 4 bytes as a big-endian int.
     */
    public static int byteArrayToInt(byte[] bytes) {
        // Only the first four bytes are read, so {0,0,1,2} gives 258; fewer than four bytes throw
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * Joins two arrays; a null array counts as empty.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        int a = first == null ? 0 : first.length;
        int b = second == null ? 0 : second.length;
        byte[] result = new byte[a + b];
        if (a > 0) {
            System.arraycopy(first, 0, result, 0, a);
        }
        if (b > 0) {
            System.arraycopy(second, 0, result, a, b);
        }
        return result;
    }

    /**
     * Parses one message (type, id, the stone of a game report, body) without its length prefix.
     */
    public static SocketMessageProtocol parseMsgProtocol(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // The & 0xFFFF reads the short as unsigned, so bytes FF FE give 65534 instead of -2.
        int type = buffer.getShort() & 0xFFFF;
        int id = buffer.getInt();
        int stone = SocketMessageProtocol.hasStone(type) ? buffer.getInt() : 0;
        // Everything after the header becomes the body, which may be empty; input shorter than the
        // header throws BufferUnderflowException.
        byte[] body = new byte[buffer.remaining()];
        buffer.get(body);
        SocketMessageProtocol msg = new SocketMessageProtocol(type, id, body);
        msg.stone = stone;
        return msg;
    }
}
