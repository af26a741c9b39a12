/*
 * Carries one received report socket message as two byte arrays. The arrays are kept as given
 * without copying, so later changes to them show through the getters.
 */
package com.zalnovio.sdk.bean;

import java.io.Serializable;

/**
 * One message read from the report socket, split into the message header (type and id, see
 * {@link SocketMessageProtocol#HEADER_LENGTH}) and the body.
 */
public class SocketReadData implements Serializable {
    private final byte[] headerData;
    private final byte[] bodyBytes;

    public SocketReadData(byte[] headerData, byte[] bodyBytes) {
        this.headerData = headerData;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeaderData() {
        return headerData;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
