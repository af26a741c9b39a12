/*
 * Reports usage events. Each public method builds a JSON payload, mostly wraps it with
 * getCommonParameters, and posts it to the tracking endpoint. The one exception is non-article
 * helpfulness, which goes bare to the log-count URL. post and get drop the event silently when no
 * network is connected, and requests carry no callback, so nothing is retried or observed. The
 * only state kept between calls is the time of the last form click.
 */
package net.garrimex.ui.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.init.PrivacyControlEntity;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;

import org.json.JSONObject;

public class StatisticHelper {

    /**
     * These are sent as the "trackType" field. The FORM_ACTION values go in the "type" field of
     * form events instead.
     */
    private static final int TRACK_TYPE_DETAIL_FAQ_OR_ARTICLE = 2;
    private static final int TRACK_TYPE_BOT_SIMILAR_ANSWER = 3;
    public static final int FORM_ACTION_DISPLAYED = 1;
    public static final int FORM_ACTION_CLICKED = 2;
    public static final int FORM_ACTION_SUBMITTED = 3;
    private static final int TRACK_TYPE_FORM_ACTION = 4;
    private static final int TRACK_TYPE_BOT_VISIBLE = 5;
    private static final int TRACK_TYPE_BOT_FAQ = 6;
    private static final int TRACK_TYPE_BOT_HISTORY = 11;
    private static final int TRACK_TYPE_SHOW_OPERATION = 21;
    private static final int TRACK_TYPE_SHOW_FAQ = 22;
    private static final int TRACK_TYPE_OP_ARTICLE_HELPFUL = 34;
    private static final int TRACK_TYPE_OP_ARTICLE_UNHELPFUL = 35;
    private static final int TRACK_TYPE_OP_ARTICLE_VISIBLE = 36;
    private static final int TRACK_TYPE_SEND_CLICK = 31;
    /**
     * 0 until the first FORM_ACTION_CLICKED event, then that event's time.
     */
    private static Long clickedFormTimeStamp = 0L;

    /**
     * GET counterpart of post, with the same offline check.
     */
    private static void get(String url, JSONObject content) {
        if (isNetworkUnavailable()) {
            return;
        }
        GarriMexRequest.getInstance().requestGetByAsync(url, content, null);
    }

    public static Long getClickedFormTimeStamp() {
        return clickedFormTimeStamp;
    }

    private static void post(String url, JSONObject content) {
        if (isNetworkUnavailable()) {
            return;
        }
        GarriMexRequest.getInstance().requestPostByJson(url, content, null);
    }

    /**
     * Requires GarriMexContext to hold a context, because it is dereferenced without a check.
     */
    private static boolean isNetworkUnavailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GarriMexContext.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        // No ConnectivityManager or no active network both count as unavailable.
        return activeNetwork == null || !activeNetwork.isConnected();
    }

    public static void whenOperationVisible() {
        post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_SHOW_OPERATION));
    }

    public static void whenAllFAQSectionsVisible(boolean isOperationListEmpty) {
        try {
            JSONObject json = new JSONObject();
            // source is 4 when the operation list is empty and 0 otherwise.
            json.put("source", isOperationListEmpty ? 4 : 0);
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_SHOW_FAQ, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenBotVisible() {
        post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_BOT_VISIBLE));
    }

    /**
     * Type 3 is an article: it is sent to the collect API with evaluateStatus 3 or 4 and trackType
     * 34 or 35. Any other type goes to the log-count URL. For example, type 2 with isHelpful false
     * sends type1 "4" and type2 "6", while type 1 helpful sends "15" and "5".
     */
    public static void postHelpfulStatus(int type, String idOrPublishId, boolean isHelpful) {
        try {
            if (type == 3) {
                JSONObject json = new JSONObject();
                json.put("evaluateStatus", isHelpful ? 3 : 4);
                json.put("kmContentId", idOrPublishId);
                post(API.TRACK_COLLECT, getCommonParameters(isHelpful ? TRACK_TYPE_OP_ARTICLE_HELPFUL : TRACK_TYPE_OP_ARTICLE_UNHELPFUL, json));
            } else {
                JSONObject json = new JSONObject();
                json.put("id", idOrPublishId);
                json.put("type1", type == 1 ? "15" : "4");
                json.put("type2", isHelpful ? "5" : "6");
                json.put("language", Const.CORRECT_LANGUAGE);
                post(API.LOG_COUNT_URL, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenFAQDetailVisible(String publishId, String id) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "1");
            json.put("publishId", publishId);
            json.put("id", id);
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_DETAIL_FAQ_OR_ARTICLE, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenOperationArticleVisible(String id) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "2");
            json.put("id", id);
            // An operation article sends the same id as both id and publishId.
            json.put("publishId", id);
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_DETAIL_FAQ_OR_ARTICLE, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenOperationArticleVisibleWithCollectApi(String id) {
        try {
            JSONObject json = new JSONObject();
            json.put("evaluateStatus", 5);
            json.put("kmContentId", id);
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_OP_ARTICLE_VISIBLE, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenFormEventHappened(long time, int action) {
        try {
            // The click time is stored before posting, so it updates even when the event is
            // dropped offline.
            if (FORM_ACTION_CLICKED == action) {
                clickedFormTimeStamp = time;
            }
            JSONObject json = new JSONObject();
            json.put("type", action);
            json.put("createTime", time);
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_FORM_ACTION, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenBotMessagePrepared(ElvaBotMsg elvaBotMsg) {
        try {
            JSONObject json = new JSONObject();
            // The raw response must be JSON object text. If it is not, the exception skips both
            // this event and the similar-answer event.
            json.put("message", new JSONObject(elvaBotMsg.getRawResponse()));
            json.put("tags", JsonHelper.wrap(elvaBotMsg.getBotTagList()));
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_BOT_HISTORY, json));
            // A second event is sent only when the answer was matched as similar, and it records
            // the user's input.
            if (elvaBotMsg.isSimilarMatched()) {
                JSONObject similar = new JSONObject();
                similar.put("message", new JSONObject(elvaBotMsg.getRawResponse()));
                similar.put("action", elvaBotMsg.getUserInput());
                post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_BOT_SIMILAR_ANSWER, similar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenSendButtonClicked() {
        post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_SEND_CLICK));
    }

    public static void whenBotFAQClicked(ElvaBotMsg botMsg) {
        try {
            String id = "";
            if (botMsg.isHasUrl()) {
                String urlAddress = botMsg.getBotUrl().getUrlAddress();
                // Takes everything after "?id=". For example, ".../faq?id=123" gives "123", and
                // ".../faq?id=9&x=1" gives "9&x=1". Without a URL or the marker, contentId is "".
                int index = TextUtils.indexOf(urlAddress, "?id=");
                if (index != -1) {
                    id = urlAddress.substring(index + "?id=".length());
                }
            }
            JSONObject json = new JSONObject();
            json.put("type", "8");
            json.put("contentId", id);
            json.put("publishId", botMsg.getFaqMainId());
            json.put("createTime", botMsg.getTimeStamp());
            json.put("isClickDetail", botMsg.isFaqViewed());
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_BOT_FAQ, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void whenBotFAQGotNegativeFeedback(String createTime, String contentId, String publishId) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "9");
            json.put("contentId", contentId);
            json.put("publishId", publishId);
            json.put("createTime", createTime);
            post(API.TRACK_COLLECT, getCommonParameters(TRACK_TYPE_BOT_FAQ, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first extra object is used, and it is nested under "extendData". Version, model and
     * OS are added only when the privacy settings allow them. With no stored settings, a default
     * PrivacyControlEntity decides. If a step throws, the fields added so far are still returned.
     */
    private static JSONObject getCommonParameters(int trackType, JSONObject... extendData) {
        JSONObject common = new JSONObject();
        try {
            common.put("trackType", trackType);
            common.put("language", Const.CORRECT_LANGUAGE);
            common.put("deviceId", DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()));
            common.put("userId", UserProfile.USER_ID);
            PrivacyControlEntity privacyControl;
            if (!TextUtils.isEmpty(Const.PRIVACY_CONTROL_DATA)) {
                privacyControl = JsonHelper.toJavaObject(Const.PRIVACY_CONTROL_DATA, PrivacyControlEntity.class);
            } else {
                privacyControl = new PrivacyControlEntity();
            }
            if (privacyControl != null && privacyControl.getApplicationVersion()) {
                common.put("gameVersion", AppInfoUtil.getAppVersion(GarriMexContext.getInstance().getContext()));
            }
            if (privacyControl != null && privacyControl.getDeviceModel()) {
                common.put("deviceModel", Build.MODEL);
            }
            if (privacyControl != null && privacyControl.getOsVersion()) {
                common.put("osVersion", Build.VERSION.RELEASE);
            }
            if (extendData != null && extendData.length > 0) {
                common.put("extendData", extendData[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return common;
    }

}
