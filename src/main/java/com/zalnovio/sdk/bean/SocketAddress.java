/*
 * Immutable host and port pair whose final fields are set once, so one instance can be shared
 * across threads.
 */
package com.zalnovio.sdk.bean;

/**
 * Address of the report socket server.
 */
public class SocketAddress {
    private final String ip;
    private final int port;

    public SocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
