/*
 * Holds process-wide static flags about the support ticket and app rating, plus the evaluation
 * entity, filled mainly while the MQTT login reply is parsed. updateElvaSupportActionStatus turns
 * these flags into support-action events on the event bus. tryUploadLog uploads a configured log
 * file when it is allowed and the file passes name checks. All state is static and read and
 * written without synchronization.
 */
package net.garrimex.ui.helper;

import android.text.TextUtils;

import java.io.File;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.UploadCallback;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.model.cs.EvaluationEntity;
import net.garrimex.utils.TLog;

/**
 * 判断是否需要显示Support Ticket 逻辑输入流
 */
@SuppressWarnings("unused")
public class ResponseMqttHelper {

    /**
     * True when the login reply's chat_private object has at least one key.
     */
    private static boolean isTicketActive;
    private static boolean isFormSubmitted;
    private static boolean isTicketWaitForRating;
    private static boolean hasUnreadMsg;
    private static boolean isAppRatable;

    /**
     * Null until a login reply carries an evaluation; the getter substitutes an empty entity.
     */
    private static EvaluationEntity evaluationEntity;

    public static boolean isTicketActive() {
        return isTicketActive;
    }

    public static boolean isFormSubmitted() {
        return isFormSubmitted;
    }

    public static boolean isTicketWaitForRating() {
        return isTicketWaitForRating;
    }

    public static boolean isHasUnreadMsg() {
        return hasUnreadMsg;
    }

    public static boolean isAppRatable() {
        return isAppRatable;
    }

    public static void setTicketActive(boolean ticketActive) {
        isTicketActive = ticketActive;
    }

    public static void setFormSubmitStatus(boolean formSubmit) {
        ResponseMqttHelper.isFormSubmitted = formSubmit;
    }

    /**
     * Package-private, so only code in this package, such as login parsing, can set it.
     */
    static void setTicketWaitForRating(boolean waitForRating) {
        isTicketWaitForRating = waitForRating;
    }

    public static void setHasUnreadMsg(boolean hasUnreadMsg) {
        ResponseMqttHelper.hasUnreadMsg = hasUnreadMsg;
    }

    public static void setAppRatable(boolean appRatable) {
        isAppRatable = appRatable;
    }

    /**
     * Clears the four ticket flags. isAppRatable and the evaluation entity are left unchanged.
     */
    public static void resetTicketStatusFlags() {
        setFormSubmitStatus(false);
        setHasUnreadMsg(false);
        setTicketActive(false);
        setTicketWaitForRating(false);
    }

    /**
     * 切换按钮状态
     */
    public static void updateElvaSupportActionStatus(boolean hasMsg) {
        // The 1002 event is posted on every call, even while disconnected; the events below go out
        // only when MQTT is connected.
        EventBus.getDefault().post(new SupportActionEvent(1002));

        // 仅在mqtt已连接时继续判断
        if (!MqttConfig.getInstance().isConnected()) {
            return;
        }

        // 有未读消息或已提交表单
        if (ResponseMqttHelper.isHasUnreadMsg() || ResponseMqttHelper.isFormSubmitted()) {
            EventBus.getDefault().post(new SupportActionEvent(1001, 1007));
        } else if ((hasMsg || ResponseMqttHelper.isTicketActive())) {
            EventBus.getDefault().post(new SupportActionEvent(1001, 1006));
        }
    }

    static void setEvaluationEntity(EvaluationEntity evaluationEntity) {
        ResponseMqttHelper.evaluationEntity = evaluationEntity;
    }

    public static EvaluationEntity getEvaluationEntity() {
        // Lazily creates an empty entity so callers never get null. That entity stays until
        // setEvaluationEntity replaces it.
        if (evaluationEntity == null) {
            evaluationEntity = new EvaluationEntity();
        }
        return evaluationEntity;
    }

    /**
     * Upload the log file if there is one.
     *
     * @param shouldUpload 是否上传log
     */
    public static void tryUploadLog(boolean shouldUpload) {
        // Set true on every call, before any check, even when nothing ends up uploaded.
        Const.TOGGLE_FETCH_MESSAGE = true;
        if (!shouldUpload || !Const.TOGGLE_UPLOAD_LOG || TextUtils.isEmpty(Const.LOG_UPLOAD_PATH)) {
            return;
        }

        File logFile = new File(Const.LOG_UPLOAD_PATH);
        if (!logFile.exists()) {
            return;
        }

        if (logFile.isDirectory()) {
            return;
        }

        String fileName = logFile.getName();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // 上传文件仅支持txt/log/bytes三种格式
        int index = fileName.lastIndexOf(".");
        // index <= 0 rejects names without a dot and names whose only dot is the first character,
        // such as ".log".
        if (index <= 0 || index >= fileName.length()) {
            return;
        }

        // Lower-casing makes the check case-insensitive: "app.LOG" gives ".log" and is accepted,
        // while "app.log.gz" gives ".gz" and is rejected.
        String fileType = fileName.substring(index).toLowerCase();
        if (!(".txt".equals(fileType) || ".log".equals(fileType) || ".bytes".equals(fileType))) {
            return;
        }

        GarriMexRequest.getInstance().requestUpLoadFile(API.UPLOAD_FILE_URL,
                logFile, new UploadCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        // Only success is logged; no failure handler is given here.
                        TLog.e("upload log success");
                    }
                });
    }

}
