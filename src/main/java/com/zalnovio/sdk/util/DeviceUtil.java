/*
 * Collects device and network facts from system services through the SDK's stored Application,
 * which must be set before any call or the lookups throw NullPointerException. Each method returns
 * its string or number directly and maps missing data to a fixed fallback instead of null.
 */
package com.zalnovio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalnovio.sdk.AwInSDK;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for requests and reports. Only what Android gives without a runtime permission.
 */
public class DeviceUtil {

    /**
     * The SIM operator's name, or "unknow" when there is no SIM or no name.
     */
    public static String getProvidersName() {
        TelephonyManager tm = (TelephonyManager) AwInSDK.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        // The fallback string is returned exactly as written, so anything matching on it must use
        // the same spelling.
        return TextUtils.isEmpty(name) ? "unknow" : name;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AwInSDK.mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string. This matters because a null value in a Retrofit field map
        // throws.
        return id == null ? "" : id;
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" when the system does
     * not give it (recent Android versions hide it from apps).
     */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read. Without one, the loop ends and the
                // method returns an empty string.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) sb.append(':');
                    // For a byte, %02x prints the unsigned value, so -1 becomes ff and 10 becomes
                    // 0a.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return "";
    }

    public static String getPackageName() {
        return AwInSDK.mApplication.getPackageName();
    }

    /**
     * Height in px of the system navigation bar, 0 when the system defines none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Reads a system dimension, so the result does not tell whether the bar is currently
        // visible.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The active connection: "WIFI", "2G", "3G", "4G", "5G", the mobile subtype's name when it is
     * none of those, or "" when nothing is connected.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AwInSDK.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none and gives an empty string.
        if (info == null || !info.isConnected()) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Other transports, such as Ethernet or VPN, return the system's type name rather than a
        // generation.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return info.getTypeName();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Subtypes not listed above, including newer generations, fall through to the
            // subtype's own name.
            default:
                return info.getSubtypeName();
        }
    }
}
