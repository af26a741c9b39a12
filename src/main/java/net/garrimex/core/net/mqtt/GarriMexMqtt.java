/*
 * Owns the single Paho async client. connect builds a fresh client, connects with a clean session
 * and subscribes to the down-topic wildcard, and only then marks MqttConfig connected and reports
 * success. Every failure path, whether the connect, the subscribe or a later connection loss, ends
 * in onFailure, which clears the connecting flag and the connected state. These flags are changed
 * under the instance lock from both the caller's thread and Paho's threads, and every callback
 * event is posted to the main looper. postToServer works only after onMqttConnected.
 */
package net.garrimex.core.net.mqtt;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import net.garrimex.common.API;
import net.garrimex.core.net.mqtt.config.MqttConfig;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * The customer-service MQTT connection (one per process).
 * Topics, with the client id of MqttConfig:
 * client to server: API.MQTT_TOPIC + "/up/" + clientId + "/" + name (e.g. "topic/up/paho1/login"),
 * server to client: API.MQTT_TOPIC + "/down/" + clientId + "/" + name (the login reply comes back
 * as "login", pushes as "pushChat", "pushWithdraw", ...). Payloads are JSON text, QoS 1.
 */
public class GarriMexMqtt {

    private static final GarriMexMqtt INSTANCE = new GarriMexMqtt();

    /**
     * Every IMqttCallback event is posted through this handler, so listeners always run on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MqttAsyncClient mClient;
    /**
     * Volatile because Paho threads read it while connect may replace it. The posted lambdas read
     * the field only when they run, so a pending event goes to whichever callback was set last.
     */
    private volatile IMqttCallback mCallback;
    /**
     * Blocks a second connect attempt while one is in flight; it is read and written only under
     * the instance lock.
     */
    private boolean isConnecting;

    private GarriMexMqtt() {
    }

    public static GarriMexMqtt getInstance() {
        return INSTANCE;
    }

    /**
     * Connects and subscribes unless already connected, then calls onMqttConnected. The callback
     * given last receives every later event.
     */
    public synchronized void connect(IMqttCallback callback) {
        // Set before the checks, so even a call that returns early takes over the listener of the
        // pending connect.
        mCallback = callback;
        final MqttConfig config = MqttConfig.getInstance();
        // Already connected: nothing is rebuilt, and the caller gets onMqttConnected
        // asynchronously.
        if (config.isConnected()) {
            mMainHandler.post(() -> mCallback.onMqttConnected());
            return;
        }
        // The connect in progress will report to the callback just stored, so no second attempt is
        // started.
        if (isConnecting) {
            return;
        }
        isConnecting = true;
        try {
            if (mClient != null) {
                try {
                    // The client left from a failed or lost connection is closed before a new one
                    // replaces it.
                    mClient.close(true);
                } catch (MqttException e) {
                    // The old client is dropped either way.
                }
            }
            // In-memory persistence: unacknowledged QoS 1 messages do not outlive the process.
            mClient = new MqttAsyncClient(config.getServerUri(), config.getClientId(), new MemoryPersistence());
            mClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    onFailure(cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Only the last topic segment is passed on; for example
                    // "topic/down/paho1/pushChat" becomes "pushChat".
                    final String name = topic.substring(topic.lastIndexOf('/') + 1);
                    final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                    mMainHandler.post(() -> mCallback.onMqttReceived(name, payload));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            // The listeners capture this local client, so they subscribe on the client they were
            // created for even if mClient is replaced in the meantime.
            final MqttAsyncClient client = mClient;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        // "+" matches exactly one level, so every down-topic name for this client
                        // id arrives, with QoS 1.
                        client.subscribe(API.MQTT_TOPIC + "/down/" + config.getClientId() + "/+", 1, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                // Connected is set only after the subscribe succeeds, so
                                // onMqttConnected, after which the login is posted, never comes
                                // before the subscription exists.
                                synchronized (GarriMexMqtt.this) {
                                    isConnecting = false;
                                    config.setConnected(true);
                                }
                                mMainHandler.post(() -> mCallback.onMqttConnected());
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                GarriMexMqtt.this.onFailure(exception);
                            }
                        });
                    } catch (MqttException e) {
                        GarriMexMqtt.this.onFailure(e);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    GarriMexMqtt.this.onFailure(exception);
                }
            });
        } catch (MqttException e) {
            // Building the client or starting the connect can throw at once; that case also ends
            // in onFailure.
            onFailure(e);
        }
    }

    /**
     * Publishes the payload under the topic name; throws when not connected.
     */
    public void postToServer(String topic, JSONObject payload) throws MqttException {
        // Read once, so the check and the publish use the same client object.
        MqttAsyncClient client = mClient;
        if (client == null || !client.isConnected()) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        // QoS 1 and not retained; the payload is the JSONObject's string form encoded as UTF-8.
        client.publish(API.MQTT_TOPIC + "/up/" + MqttConfig.getInstance().getClientId() + "/" + topic,
                payload.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    private void onFailure(final Throwable cause) {
        synchronized (this) {
            isConnecting = false;
            // Clearing connected makes the next connect rebuild the client instead of reporting
            // success right away.
            MqttConfig.getInstance().setConnected(false);
        }
        // Posted like every other event, so onMqttFailure runs on the UI thread after the state
        // has already been cleared.
        mMainHandler.post(() -> mCallback.onMqttFailure(cause));
    }
}
