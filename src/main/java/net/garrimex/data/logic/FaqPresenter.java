/*
 * Loads the FAQ data for an FAQ page and refreshes the fragment with one section's list. It can
 * also keep an MQTT session open while the page is shown. The data is taken from the parsed
 * FaqHelper state first, then from the cached file parsed on a background executor, and last from
 * a network GET. The GET's body is written to the file and parsed, after which the page shows the
 * list or the network error. The MQTT side sets the login type before connecting and logs in once
 * connected, and logoutFaqMqtt only acts while that login type is still the FAQ one.
 */
package net.garrimex.data.logic;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.mvp.IView;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.core.net.mqtt.IMqttCallback;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.localize.FaqHelper;
import net.garrimex.data.localize.LocalizeHelper;
import net.garrimex.ui.faq.BaseFaqFragment;
import net.garrimex.ui.helper.LoginMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.TLog;

import org.json.JSONObject;

/**
 * Drives the FAQ pages. The FAQs come from the FAQ file (FaqHelper); without one it is fetched
 * by GET API.FAQ_URL (same JSON) and saved in its place. While an FAQ page is open it may listen
 * over MQTT (login type 3) for agent messages ("pushChat", "pushSdkMessage"), to offer the
 * support action.
 */
public class FaqPresenter extends MqttPresenter<IView, IRepository> {

    /**
     * Login type written to MqttConfig before connecting; logoutFaqMqtt compares the current type
     * against it to tell whether this page's session is still the active one.
     */
    private static final int LOGIN_TYPE_FAQ = 3;

    private final BaseFaqFragment<?> mView;
    /**
     * Set by prepareFAQNotification and cleared by logoutFaqMqtt, so a logout without a prior
     * prepare, or a second logout in a row, posts nothing.
     */
    private boolean isFaqMqttPrepared;

    public FaqPresenter(Context context, BaseFaqFragment<?> view) {
        super(context);
        mView = view;
    }

    /**
     * Shows the entries of the section (the root sections for a null id) once the FAQs are
     * loaded; the page shows the network error when they cannot be.
     */
    public void goFetchFAQDataSource(final String sectionId) {
        // Already parsed data is shown at once on the caller's thread, with no executor hop.
        if (FaqHelper.INSTANCE.isDataPrepared()) {
            showFaqList(sectionId);
            return;
        }
        // The file is read and parsed off the UI thread; only the list refresh is posted back to
        // it.
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                if (FaqHelper.isFaqFileCached()) {
                    // Parsing can still fail, so readiness is checked again below instead of being
                    // assumed because the file exists.
                    FaqHelper.INSTANCE.prepareDataSource(null);
                }
                if (FaqHelper.INSTANCE.isDataPrepared()) {
                    ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFaqList(sectionId);
                        }
                    });
                } else {
                    // Called on the background thread; the request's own callbacks later deliver
                    // the list or the error.
                    requestFaqData(sectionId);
                }
            }
        });
    }

    public boolean hasSubSection(String sectionId) {
        return FaqHelper.INSTANCE.hasSubSection(sectionId);
    }

    /**
     * Connects and logs in; the login reply and agent messages update the support action.
     */
    public void prepareFAQNotification() {
        // Set before connecting, so a logout that comes before the connection completes still
        // passes the flag check.
        isFaqMqttPrepared = true;
        // The type must be in MqttConfig before connect, because logoutFaqMqtt later reads it back
        // to see whether another login has replaced it.
        MqttConfig.getInstance().setLoginType(LOGIN_TYPE_FAQ);
        GarriMexMqtt.getInstance().connect(new IMqttCallback() {
            @Override
            public void onMqttConnected() {
                // The login is posted only from this callback, once the connection is up.
                post(API.TOPIC_LOGIN, LoginMqttHelper.getLoginParams());
            }

            @Override
            public void onMqttReceived(String topic, String message) {
                switch (topic) {
                    case API.TOPIC_LOGIN:
                        // Sets the ticket flags.
                        LoginMqttHelper.getLoginResponse(message);
                        ResponseMqttHelper.updateElvaSupportActionStatus(false);
                        break;
                    case API.TOPIC_CONVERSATION_RECEIVE:
                    case API.TOPIC_FAQ_NOTIFICATION:
                        // An agent message and an FAQ notification are handled alike: the unread
                        // flag is set first, then the support action is refreshed.
                        ResponseMqttHelper.setHasUnreadMsg(true);
                        ResponseMqttHelper.updateElvaSupportActionStatus(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onMqttFailure(Throwable cause) {
                // A failure is only logged: the page keeps working without notifications, and
                // isFaqMqttPrepared stays true.
                TLog.e("FAQ notification connection failed: " + cause);
            }
        });
    }

    /**
     * Logs out the FAQ login ("logout" {"type": 3, "gameinfo"}), unless a chat page has logged in
     * since.
     */
    public void logoutFaqMqtt() {
        // The flag stops a logout when prepareFAQNotification was never called. The type check
        // stops it once some other login has changed the type away from 3.
        if (!isFaqMqttPrepared || MqttConfig.getInstance().getLoginType() != LOGIN_TYPE_FAQ) {
            return;
        }
        // Cleared before posting, so repeated calls post at most one logout.
        isFaqMqttPrepared = false;
        JSONObject json = new JSONObject();
        try {
            json.put("type", LOGIN_TYPE_FAQ);
            // gameinfo is a JSON string nested in the object, not an object; with
            // Const.CORRECT_LANGUAGE "en" it is the text {"platform":"android","language":"en"}.
            json.put("gameinfo", String.format("{\"platform\":\"android\",\"language\":\"%s\"}", Const.CORRECT_LANGUAGE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(API.TOPIC_LOGOUT, json);
    }

    private void requestFaqData(final String sectionId) {
        GarriMexRequest.getInstance().requestGetByAsync(API.FAQ_URL, null, new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String result) {
                // The body is saved to the FAQ file and then parsed from that file. An empty body
                // or a failed write therefore leaves the data unprepared, and onReqSuccess shows
                // the error.
                if (!TextUtils.isEmpty(result) && FileUtil.writeFileToDisk(
                        new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)),
                        LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_FAQ))) {
                    FaqHelper.INSTANCE.prepareDataSource(null);
                }
            }

            @Override
            public void onReqSuccess(String result) {
                // A successful request alone is not enough; if the body gave no usable data, the
                // page shows the network error.
                if (FaqHelper.INSTANCE.isDataPrepared()) {
                    showFaqList(sectionId);
                } else {
                    showNetError();
                }
            }

            @Override
            public void onFailure(String msg, int code, String source) {
                showNetError();
            }
        });
    }

    private void showFaqList(String sectionId) {
        // The fragment's view may be gone by the time loading ends; the refresh is then dropped
        // instead of touching a destroyed layout.
        if (mView.getView() != null) {
            mView.refreshList(FaqHelper.INSTANCE.getFaqList(sectionId));
        }
    }

    private void showNetError() {
        // Same view check as showFaqList, so a late failure does not reach a destroyed layout.
        if (mView.getView() != null) {
            mView.showNetError();
        }
    }

}
