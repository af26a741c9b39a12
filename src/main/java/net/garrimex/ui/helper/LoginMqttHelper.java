/*
 * Builds the JSON payload sent for an MQTT login and parses the login reply. getLoginResponse
 * turns the reply into ConversationMsg items to display. As side effects it stores ticket flags,
 * the app-ratable flag and the evaluation entity in ResponseMqttHelper's static state, and can
 * clear stored messages in the database. Both methods catch every exception, so callers receive
 * whatever was built before a failure.
 */
package net.garrimex.ui.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.logger.GarriMexLogger;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.EvaluationEntity;
import net.garrimex.db.bot.ConversationDBHelper;
import net.garrimex.utils.DeviceInfoUtil;
import net.garrimex.utils.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于处理mqtt登录时构造json和解析返回json的工具类
 */
public class LoginMqttHelper {

    /**
     * The app id is sent under two keys. Names, timestamp, login type and game info are added only
     * after the privacy policy is accepted; otherwise the payload carries just the ids.
     */
    public static JSONObject getLoginParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", Const.APP_ID);
            json.put("gameId", Const.APP_ID);
            json.put("gameUid", UserProfile.USER_ID);
            if (Const.PRIVACY_POLICY_ACCEPTED) {
                json.put("userPlayerName", UserProfile.USER_NAME);
                json.put("userDisplayName", UserProfile.USER_NAME);
                // The current time in milliseconds is sent as a decimal string, not as a number.
                json.put("cmdBaseTime", Long.toString(System.currentTimeMillis()));
                json.put("type", MqttConfig.getInstance().getLoginType());
                json.put("gameInfo", DeviceInfoUtil.getInstance().getGameInfo());
            }
        } catch (Exception e) {
            // If a put fails, the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    public static List<ConversationMsg> getLoginResponse(String msg) {
        List<ConversationMsg> list = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(msg);
            // Any reply containing errorCode counts as a failure: it is logged, an empty list is
            // returned, and no ResponseMqttHelper state changes.
            if (jsonObj.has("errorCode")) {
                TLog.e("mqtt login failed, " + msg);
                GarriMexLogger.error("MQTT Login failed " + jsonObj.toString(), new UnknownError(MqttConfig.getInstance().getMqConfig()));
                return list;
            }

            // A missing or empty chat_private becomes "{}", so the parse below yields an empty
            // object instead of throwing.
            String ticketStatus = TextUtils.isEmpty(jsonObj.optString("chat_private"))
                    ? "{}" : jsonObj.optString("chat_private");

            // 判断mqtt login返回的"chat_private"是否有效
            JSONObject jObjTicketStatus = new JSONObject(ticketStatus);
            // The ticket is active when chat_private has any key, and waiting for a rating when it
            // has "flag". The app is ratable only if storeReview is exactly "yes". For example,
            // {"flag":1} sets active and waiting true and ratable false, while "{}" sets all three
            // false.
            ResponseMqttHelper.setTicketActive(jObjTicketStatus.length() > 0);
            ResponseMqttHelper.setTicketWaitForRating(jObjTicketStatus.has("flag"));
            ResponseMqttHelper.setAppRatable("yes".equals(jObjTicketStatus.optString("storeReview")));

            // 仅当设置了CustomStoryNode或本地welcome不可用，且re_type为1时，才生成elva的欢迎消息
            if ((!TextUtils.isEmpty(Const.CUSTOM_STORY_NODE) || !Const.isLocalWelcomeAvailable)
                    && "1".equals(jsonObj.optString("re_type"))) {
                JSONArray msgs = JsonHelper.getJsonArray(jsonObj, "msgs");
                // optInt returns 0 for a missing key, so a reply without contextType also
                // qualifies. Only the first message is converted, and the database clear runs even
                // when msgs is empty.
                if ((jsonObj.optInt("contextType") == 0 || jsonObj.optInt("contextType") == 2)) {
                    if (msgs.length() > 0) {
                        String first = JsonHelper.getJsonObject(msgs, 0).toString();
                        list.add(ElvaBotHelper.getMqttReply(first, true));
                    }
                    // 清除所有Elva相关的消息
                    ConversationDBHelper.clearElvaMsg();
                }
            }

            // Checked independently of the re_type "1" branch above, so it runs even if that
            // branch was skipped.
            if ("2".equals(jsonObj.optString("re_type"))) {
                // re_type为2时，将welcome消息封装为ConversationMsg实例
                ConversationMsg welcomeMsg = new ConversationMsg(1, 1003);
                // A constant timestamp is used rather than the current time, so every welcome
                // built here carries the same value.
                welcomeMsg.setTimeStamp(100L);
                welcomeMsg.setMsgContent(getWelcomeMessage(jsonObj.optString("vip_wlcm_msg")));
                list.add(welcomeMsg);
                // 添加从ticket状态中取回的消息
                List<ConversationMsg> msgList = ConversationHelper.getRetrievedMsgList(jObjTicketStatus);
                list.addAll(msgList);
            }

            // When the reply has no evaluation, the entity stored earlier is kept.
            if (jsonObj.has("evaluation")) {
                EvaluationEntity evaluationEntity = JsonHelper.toJavaObject(jsonObj.optString("evaluation"), EvaluationEntity.class);
                ResponseMqttHelper.setEvaluationEntity(evaluationEntity);
            }

        } catch (Exception e) {
            // A failure partway through returns the items added so far; any ResponseMqttHelper
            // state already set remains.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Get welcome message to be shown.
     * Welcome message priority from the highest to the lowest:
     * Custom welcome message,
     * Dashboard welcome message,
     * Default welcome message fetched through mqtt.
     */
    private static String getWelcomeMessage(String defaultWelcomeMsg) {
        // A null or empty value skips a source. If all three are empty, the fixed English text is
        // returned.
        if (!TextUtils.isEmpty(Const.CUSTOM_WELCOME_MSG)) {
            return Const.CUSTOM_WELCOME_MSG;
        } else if (!TextUtils.isEmpty(Const.DASHBOARD_WELCOME_MSG)) {
            return Const.DASHBOARD_WELCOME_MSG;
        } else if (!TextUtils.isEmpty(defaultWelcomeMsg)) {
            return defaultWelcomeMsg;
        } else {
            return "How can we help you?";
        }
    }

}
