package net.garrimex.core.net.mqtt;

/**
 * Events of the connection made with GarriMexMqtt.connect, all on the UI thread.
 */
public interface IMqttCallback {

    /**
     * Connected and subscribed: messages can be posted now (the login first).
     */
    void onMqttConnected();

    /**
     * A message from the server.
     *
     * @param topic   the topic name, e.g. "login" for the login reply or "pushChat"
     * @param message the payload text (JSON)
     */
    void onMqttReceived(String topic, String message);

    /**
     * The connection failed or was lost; cause may be null.
     */
    void onMqttFailure(Throwable cause);
}
