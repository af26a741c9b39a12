/*
 * Holds one report socket message and serializes it. pack writes the type, the id, the stone when
 * hasStone says so, and then the body, all big-endian, ready for SocketMessageLengthProtocol.pack
 * to frame.
 */
package com.zalnovio.sdk.bean;

import java.nio.ByteBuffer;

import app.socket.message.SocketMessage;

/**
 * One report socket message: type, id, the stone of a game report and the body. The layout of
 * {@link #pack()} is described in {@link SocketMessageEnums}. Plain fields and getters, so the
 * message can be stored with fastjson and packed again after it is read back.
 */
public class SocketMessageProtocol implements SocketMessage {
    /** Bytes before the body (or before the stone): 2-byte type and 4-byte id. */
    public static final int HEADER_LENGTH = 6;

    public int msgType;
    public int msgId;
    /** Only written and read for {@link SocketMessageEnums#TYPE_GAME_REPORT}. */
    public int stone;
    public byte[] body;

    /**
     * Kept for the JSON mapping, which creates the object first and then fills the public fields.
     */
    public SocketMessageProtocol() {
    }

    public SocketMessageProtocol(int msgType, int msgId, byte[] body) {
        this.msgType = msgType;
        this.msgId = msgId;
        this.body = body;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getStone() {
        return stone;
    }

    public byte[] getBody() {
        return body;
    }

    /** True for the message types whose header carries a stone after the id. */
    public static boolean hasStone(int msgType) {
        return msgType == SocketMessageEnums.TYPE_GAME_REPORT;
    }

    @Override
    public byte[] pack() {
        int bodyLength = body == null ? 0 : body.length;
        // A game report gets 10 header bytes and every other type gets 6, so a stone set on
        // another type is never written.
        int headerLength = HEADER_LENGTH + (hasStone(msgType) ? 4 : 0);
        ByteBuffer buffer = ByteBuffer.allocate(headerLength + bodyLength);
        // The cast keeps only the low 16 bits of the type.
        buffer.putShort((short) msgType);
        buffer.putInt(msgId);
        if (hasStone(msgType)) {
            buffer.putInt(stone);
        }
        // A null body packs to the header alone, as the length computed above already allows.
        if (body != null) {
            buffer.put(body);
        }
        return buffer.array();
    }
}
