/*
 * Sends the user's chat messages, files and rating to the support server and routes the server's
 * MQTT replies to the conversation page. Each outgoing message is identified by the client's
 * timeStamp: the same value runs through the upload, the send payload and the server's
 * confirmation, and the page uses it to match a status update to its message. A file takes two
 * steps, an HTTP upload and then an MQTT chat carrying the returned url, and a failure in the
 * first step marks the message unsent at once. Every call back into the page is skipped once the
 * page has no view.
 */
package net.garrimex.data.logic;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.mvp.IView;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.callback.UploadCallback;
import net.garrimex.core.net.mqtt.IMqttCallback;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.LoginMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.utils.SpUtil;
import net.garrimex.utils.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the conversation with an agent. Over MQTT (login type 2) it sends "chat.private"
 * {"timeStamp", "type" (2 text, 6 image, 7 video), "content" (text or uploaded file url)}, which
 * the server confirms with "chat.private" {"timeStamp"} ("errorCode" present: refused), and
 * "alice.chat.evaluate" {"star", "comment", "quickReply": [{"id", "msg"}]}. It receives "login",
 * "pushChat" (one message, see ConversationHelper), "pushWithdraw" {"timeStamp"}, "pushFormChat"
 * {"msgs": [...]} and "pushOverflagChat" (the ticket is closed). Files go up by HTTP first
 * (API.UPLOAD_URL for images, API.UPLOAD_VIDEO_URL for videos, reply {"url": "..."}).
 */
public class ConversationPresenter extends MqttPresenter<IView, IRepository> {

    /**
     * Passed to connectAndLogin; ElvaBotPresenter logs in with type 1 for the bot page.
     */
    private static final int LOGIN_TYPE_CONVERSATION = 2;

    /**
     * The unsent input, kept while the process lives.
     */
    private static String sInputDraft = "";

    private final ConversationFragment mView;

    public ConversationPresenter(Context context, ConversationFragment view) {
        super(context);
        mView = view;
    }

    /**
     * Connects, logs in and hands the login messages and the pushes to the page; every event is
     * passed on to the callback as well.
     */
    public void prepareMqttConnection(IMqttCallback callback) {
        connectAndLogin(LOGIN_TYPE_CONVERSATION, callback);
    }

    public void chatWithSupport(long timeStamp, String content) {
        // Text goes out at once; images and videos reach postChat only after their upload
        // succeeds.
        postChat(timeStamp, 2, content);
    }

    public void uploadImage(File file, long timeStamp) {
        // The type code 6 travels with the timeStamp into uploadFile and is sent only together
        // with the uploaded url.
        uploadFile(API.UPLOAD_URL, file, timeStamp, 6);
    }

    public void uploadVideo(File file, long timeStamp) {
        uploadFile(API.UPLOAD_VIDEO_URL, file, timeStamp, 7);
    }

    /**
     * Asks for one page (from 1, newest first) of earlier messages: GET API.GET_LAST_CONVERSATION
     * ?appId&userId&page, reply {"msgs": [...]}. The page gets null when that fails.
     */
    public void getLastConversation(int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("appId", Const.APP_ID);
            params.put("userId", UserProfile.USER_ID);
            params.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GarriMexRequest.getInstance().requestGetByAsync(API.GET_LAST_CONVERSATION, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // A reply that is not JSON, or that getRetrievedMsgList cannot read, leaves list
                // null, so the page sees the same null as after a network failure.
                List<ConversationMsg> list = null;
                try {
                    list = ConversationHelper.getRetrievedMsgList(new JSONObject(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isViewAlive()) {
                    mView.onLastConversationRetrieved(list);
                }
            }

            @Override
            public void onFailure(String msg, int code, String source) {
                if (isViewAlive()) {
                    mView.onLastConversationRetrieved(null);
                }
            }
        });
    }

    /**
     * Rates the agent: star 1 to 5, the comment and the reasons picked (both may be null).
     */
    public void evaluateSupport(int star, String comment, JSONArray quickReply) {
        JSONObject json = new JSONObject();
        try {
            json.put("star", star);
            // Null inputs become "" and an empty array, so the payload always carries all three
            // keys.
            json.put("comment", comment == null ? "" : comment);
            json.put("quickReply", quickReply == null ? new JSONArray() : quickReply);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(API.TOPIC_CONVERSATION_EVALUATE, json);
    }

    public CharSequence getInputDraft() {
        return sInputDraft;
    }

    public void clearInputDraft() {
        sInputDraft = "";
    }

    public void saveInputDraftIfNeeded(String input) {
        // Stores the text even when empty, so saving "" clears the draft just as clearInputDraft
        // does.
        sInputDraft = input == null ? "" : input;
    }

    /**
     * The user has seen every agent message: the unread count cached under the user id becomes 0.
     * With notifyHost the host's message-count listener is told as well (after a withdrawal).
     */
    public void updateCachedUnreadMessageCount(boolean notifyHost) {
        // The count is stored with the user id as its key, so each user on the device has their
        // own count.
        SpUtil.getInstance().put(UserProfile.USER_ID, 0);
        // The in-memory unread flag is cleared as well, so it agrees with the stored count.
        ResponseMqttHelper.setHasUnreadMsg(false);
        if (notifyHost && Const.sMessageListener != null) {
            Const.sMessageListener.onMessageCountArrived(0);
        }
    }

    @Override
    protected void onMqttMessage(String topic, String message) {
        // Messages that arrive while the page has no view are dropped, not queued; this includes
        // send confirmations, which leaves those messages to the page's timeout.
        if (!isViewAlive()) {
            return;
        }
        try {
            switch (topic) {
                case API.TOPIC_LOGIN:
                    mView.onMqttLogin(LoginMqttHelper.getLoginResponse(message));
                    break;
                case API.TOPIC_CONVERSATION_SEND: {
                    JSONObject json = new JSONObject(message);
                    // Example: {"timeStamp": 1700, "errorCode": 3} gives updateMsgStatus(false,
                    // 1700), and {"timeStamp": 1700} gives true; a payload without a timeStamp
                    // reports 0.
                    mView.updateMsgStatus(!json.has("errorCode"), json.optLong("timeStamp"));
                    break;
                }
                case API.TOPIC_CONVERSATION_RECEIVE:
                    // A pushed agent message means the ticket is open, so this is set before the
                    // page adds the message.
                    ResponseMqttHelper.setTicketActive(true);
                    mView.updateChatList(ConversationHelper.getServerMsg(new JSONObject(message)));
                    break;
                case API.TOPIC_WITHDRAW:
                    mView.withdrawMsg(new JSONObject(message).optLong("timeStamp"));
                    break;
                case API.TOPIC_SUBMIT_FORM:
                    mView.onFormSubmitted(message);
                    break;
                case API.TOPIC_CONVERSATION_FINISHED:
                    mView.hideInputAfterConversationFinished();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A malformed payload is logged with its topic and dropped, and the page is not told.
            TLog.e("ConversationPresenter cannot handle " + topic + ": " + e.getMessage());
        }
    }

    /**
     * A message that cannot be posted stays "sending": the page's timeout marks it unsent, and a
     * new login sends it again.
     */
    private void postChat(long timeStamp, int type, String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("timeStamp", timeStamp);
            json.put("type", type);
            json.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(API.TOPIC_CONVERSATION_SEND, json);
    }

    private void uploadFile(String url, File file, final long timeStamp, final int type) {
        GarriMexRequest.getInstance().requestUpLoadFile(url, file, new UploadCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                String fileUrl = "";
                try {
                    // A reply that is not JSON, or that has no "url", leaves fileUrl empty and
                    // takes the failure path.
                    fileUrl = new JSONObject(result).optString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(fileUrl)) {
                    onUploadFailed(timeStamp);
                } else {
                    // Only now is the chat posted, with the original timeStamp and the type chosen
                    // by uploadImage or uploadVideo.
                    postChat(timeStamp, type, fileUrl);
                }
            }

            @Override
            public void onFailure(String msg, int code, String source) {
                onUploadFailed(timeStamp);
            }
        });
    }

    private void onUploadFailed(long timeStamp) {
        if (isViewAlive()) {
            // Marks the message unsent right away instead of waiting for the page's timeout.
            mView.updateMsgStatus(false, timeStamp);
        }
    }


    /**
     * MQTT and HTTP results may arrive after the page's views are gone.
     */
    private boolean isViewAlive() {
        return mView.getView() != null;
    }
}
