package net.garrimex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id that stays the same for the app: made once from ANDROID_ID (a random UUID when
 * there is none, or on the emulator's known broken value) and kept in shared preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "garrimex_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static volatile String sUuid;

    public static String id(Context context) {
        if (sUuid != null) {
            return sUuid;
        }
        if (context == null) {
            return "";
        }
        synchronized (DeviceUuidFactory.class) {
            if (sUuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(PREFS_DEVICE_ID, null);
                if (id == null) {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
                        id = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
                    } else {
                        id = UUID.randomUUID().toString();
                    }
                    prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                }
                sUuid = id;
            }
        }
        return sUuid;
    }
}
