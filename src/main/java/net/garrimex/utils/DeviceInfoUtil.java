package net.garrimex.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.garrimex.common.Const;
import net.garrimex.config.GarriMexContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Device facts sent to the service, plus the custom data the game may hand over (for example its
 * own "deviceId").
 */
public class DeviceInfoUtil {

    private static final DeviceInfoUtil INSTANCE = new DeviceInfoUtil();

    private JSONObject customData = new JSONObject();

    private DeviceInfoUtil() {
    }

    public static DeviceInfoUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the game's custom data; null clears it.
     */
    public synchronized void setCustomData(JSONObject data) {
        customData = data == null ? new JSONObject() : data;
    }

    /**
     * The ISO country code of the SIM in lower case, "" without one.
     */
    public String getSimCountryIso() {
        Context context = GarriMexContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager == null ? null : manager.getSimCountryIso();
        return iso == null ? "" : iso.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The "deviceId" of the game's custom data, or the module's own device id when it has none.
     */
    public synchronized String getDeviceIdFromCustomData() {
        String deviceId = customData.optString("deviceId");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return DeviceUuidFactory.id(GarriMexContext.getInstance().getContext());
    }

    /**
     * The device and app facts of the login, with the game's custom data added on top.
     */
    public synchronized JSONObject getGameInfo() {
        Context context = GarriMexContext.getInstance().getContext();
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "android");
            info.put("deviceModel", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("appVersion", AppInfoUtil.getAppVersion(context));
            info.put("language", Const.CORRECT_LANGUAGE);
            info.put("simCountryIso", getSimCountryIso());
            info.put("deviceId", getDeviceIdFromCustomData());
            Iterator<String> keys = customData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                info.put(key, customData.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
