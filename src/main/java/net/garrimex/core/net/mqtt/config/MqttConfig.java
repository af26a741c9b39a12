/*
 * A process-wide holder of the MQTT settings and connection flag. GarriMexMqtt reads it when
 * connecting and updates it as the connection comes up or fails. The fields are volatile, so
 * threads see each other's writes.
 */
package net.garrimex.core.net.mqtt.config;

import net.garrimex.common.API;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

/**
 * State of the customer-service MQTT connection: broker address (the API.MQTT_IP / API.MQTT_PORT
 * settings, read at connect time), client id, login type and whether the connection is up.
 */
public class MqttConfig {

    private static final MqttConfig INSTANCE = new MqttConfig();

    /**
     * Generated once per process, so every reconnect reuses the same id and therefore the same up
     * and down topics.
     */
    private final String mClientId = MqttAsyncClient.generateClientId();
    private volatile boolean isConnected;
    /**
     * Stays 1 until setLoginType changes it.
     */
    private volatile int mLoginType = 1;

    private MqttConfig() {
    }

    public static MqttConfig getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Sent as "type" in the login message; the presenters set it before connecting.
     */
    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public String getServerUri() {
        return "tcp://" + API.MQTT_IP + ":" + API.MQTT_PORT;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * A one-line description of the connection settings, for logs.
     */
    public String getMqConfig() {
        return "server=" + getServerUri() + ", clientId=" + mClientId + ", loginType=" + mLoginType
                + ", connected=" + isConnected;
    }
}
