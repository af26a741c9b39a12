/*
 * Adds and reads the 4-byte big-endian length prefix that frames each report socket message.
 */
package com.zalnovio.sdk.bean;

import java.nio.ByteBuffer;

/**
 * Framing of the report socket: every message on the wire is preceded by a 4-byte big-endian
 * length that counts the message bytes after it (not itself).
 *
 * <pre>
 * frame   = length(4) message(length)
 * </pre>
 * The message layout inside a frame is described in {@link SocketMessageEnums}.
 */
public class SocketMessageLengthProtocol {
    /** Size of the length prefix in bytes. */
    public static final int LENGTH_SIZE = 4;

    /**
     * Prefixes the message with its length.
     */
    public byte[] pack(byte[] message) {
        // For a 30-byte message this gives 34 bytes starting 00 00 00 1E. A null message throws.
        return ByteBuffer.allocate(LENGTH_SIZE + message.length).putInt(message.length).put(message).array();
    }

    /**
     * Reads the message length from a length prefix of {@link #LENGTH_SIZE} bytes.
     */
    public int getBodyLength(byte[] header) {
        // Reads only the first 4 bytes, and fewer than 4 throw BufferUnderflowException.
        return ByteBuffer.wrap(header).getInt();
    }
}
