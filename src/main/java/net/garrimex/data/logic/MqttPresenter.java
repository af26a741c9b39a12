/*
 * Adds network checks and an MQTT session to the base presenter, through the shared GarriMexMqtt
 * and MqttConfig singletons. connectAndLogin stores the login type, connects, and posts the login
 * parameters once connected. Each received message goes first to the onMqttMessage hook, then to
 * the page's callback. logoutMqtt runs on a handler executor: it builds a logout report from the
 * stored conversation messages, posts it, then resets the logout type, the stored messages and the
 * ticket flags. validateNetwork wraps isNetworkAvailable and shows a toast when it fails.
 */
package net.garrimex.data.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.mvp.IView;
import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.core.net.mqtt.IMqttCallback;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.db.bot.ConversationDBHelper;
import net.garrimex.ui.helper.LoginMqttHelper;
import net.garrimex.ui.helper.LogoutMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.TLog;
import net.garrimex.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MqttPresenter<V extends IView, R extends IRepository> extends AbsPresenter<V, R> {

    public MqttPresenter(Context context) {
        super(context);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Without a context no system service can be fetched, so this reports no network.
        if (null == mContext) return false;
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = null;
        if (connectivityManager != null) {
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        }
        // getActiveNetworkInfo can return null when there is no default network, and that case
        // also yields false.
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    public void logoutMqtt(final boolean switchToConversation) {
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                // Any exception is only printed, and it skips the steps after the one that threw,
                // so stored messages stay when the post fails.
                try {
                    JSONObject json = new JSONObject();
                    // The array is read once and used for both session_msgs and tags, so both
                    // describe the same snapshot, taken before clearElvaMsg empties the store.
                    JSONArray elvaMsgArray = ConversationDBHelper.getElvaMsgArray();
                    // For example, switchToConversation true sends type 2, and false sends type 1.
                    json.put("type", switchToConversation ? 2 : 1);
                    json.put("feedback", LogoutMqttHelper.getLogoutType());
                    json.put("gameinfo", String.format("{\"platform\":\"android\",\"language\":\"%s\"}", Const.CORRECT_LANGUAGE));
                    json.put("session_msgs", elvaMsgArray);
                    json.put("tags", LogoutMqttHelper.getTagsFromMessageList(elvaMsgArray));
                    // This calls postToServer directly rather than post(), so a posting exception
                    // reaches the catch below instead of being logged and passed over.
                    GarriMexMqtt.getInstance().postToServer(API.TOPIC_LOGOUT, json);
                    LogoutMqttHelper.resetTypeWhenLogout();
                    ConversationDBHelper.clearElvaMsg();
                    ResponseMqttHelper.resetTicketStatusFlags();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean validateNetwork() {
        boolean result = isNetworkAvailable();
        if (!result) {
            ToastUtil.makeRawToast(mContext, ResResolver.getString("garrimex_network_no_connect"));
        }
        return result;
    }

    /**
     * Connects with the page's login type and logs in; every event goes to onMqttMessage, then to
     * the page's callback.
     */
    protected void connectAndLogin(int loginType, final IMqttCallback callback) {
        // The type is stored on the shared config before connect is called.
        MqttConfig.getInstance().setLoginType(loginType);
        GarriMexMqtt.getInstance().connect(new IMqttCallback() {
            @Override
            public void onMqttConnected() {
                // Login is posted on every connect callback, before the page's own callback runs.
                post(API.TOPIC_LOGIN, LoginMqttHelper.getLoginParams());
                callback.onMqttConnected();
            }

            @Override
            public void onMqttReceived(String topic, String message) {
                onMqttMessage(topic, message);
                callback.onMqttReceived(topic, message);
            }

            @Override
            public void onMqttFailure(Throwable cause) {
                // Failures bypass onMqttMessage and go straight to the page.
                callback.onMqttFailure(cause);
            }
        });
    }

    /**
     * A message from the server for this presenter.
     */
    protected void onMqttMessage(String topic, String message) {
    }

    /**
     * Posts to the server; a post that cannot be made (not connected) is only logged.
     */
    protected void post(String topic, JSONObject json) {
        try {
            GarriMexMqtt.getInstance().postToServer(topic, json);
        } catch (Exception e) {
            TLog.e(getClass().getSimpleName() + " cannot post " + topic + ": " + e.getMessage());
        }
    }
}
