/*
 * Sends cached log entries in one JSON POST, together with device model, app version, user id,
 * device id and SDK version. The cache is deleted only when the request succeeds, so after a
 * failed upload the logs stay for a later call.
 */
package net.garrimex.ui.helper;

import android.os.Build;

import net.garrimex.common.API;
import net.garrimex.common.UserProfile;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.util.logger.GarriMexLogger;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理资料同步的工具类
 */
public class MessageSyncHelper {

    /**
     * 上传缓存的日志，成功后清除缓存
     */
    public static void syncLogMessage() {
        try {
            JSONArray jsonArray = GarriMexLogger.getInstance().getCachedLogs();
            // Nothing is sent when the cache is empty.
            if (jsonArray.length() > 0) {
                JSONObject jObj = new JSONObject();
                jObj.put("deviceModel", Build.MODEL);
                jObj.put("gameVersion", AppInfoUtil.getAppVersion(GarriMexContext.getInstance().getContext()));
                jObj.put("userId", UserProfile.USER_ID);
                jObj.put("deviceId", DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()));
                jObj.put("sdkVersion", "2.8.6");
                jObj.put("logs", jsonArray);
                GarriMexRequest.getInstance().requestPostByJson(API.TRACK_EXCEPTION, jObj, new ReqCallback<String>() {
                    // Only the success callback is overridden; on failure the cached logs are left
                    // in place.
                    @Override
                    public void onReqSuccess(String result) {
                        GarriMexLogger.getInstance().deleteAllCachedLogs();
                    }
                });
            }
        } catch (Exception e) {
            // An exception while building or sending the payload is printed, and the method
            // returns without clearing anything.
            e.printStackTrace();
        }
    }

}
