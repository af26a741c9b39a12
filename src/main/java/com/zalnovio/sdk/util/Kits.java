/*
 * Static helpers shared by the SDK that keep no state of their own. The Package helpers and the
 * input checks read the application through AwInSDK.mApplication, so they work only after that
 * field is set. Each input check matches the whole string against a fixed pattern and, on failure,
 * shows a toast whose text is looked up by resource name. The App helpers build an intent and pass
 * it to one private launcher that absorbs a missing handler, and startApplication falls back from
 * a launch intent to the browser.
 */
package com.zalnovio.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalnovio.sdk.AwInSDK;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Small helpers: empty checks, input checks of the dialogs, sign maps, the app's manifest values
 * and system intents (dialer, e-mail, browser, other apps, clipboard).
 */
public class Kits {

    //手机号：6-15位数字
    private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");
    //密码：6-20位，不含空白
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");
    //验证码：4-6位数字
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
    //别名：1-20位，不含空白
    private static final Pattern ACCOUNT_ALIAS = Pattern.compile("^\\S{1,20}$");

    /**
     * Null or empty string, collection, map or array. Any other non-null object is not empty.
     */
    public static class Empty {

        /**
         * Only null or zero length counts, so a string of spaces such as "  " has length 2 and is
         * not empty.
         */
        public static boolean check(CharSequence str) {
            return str == null || str.length() == 0;
        }

        public static boolean check(Collection<?> collection) {
            return collection == null || collection.isEmpty();
        }

        public static boolean check(Map<?, ?> map) {
            return map == null || map.isEmpty();
        }

        /**
         * Routes by runtime type, so a String passed as Object gets the same answer as through the
         * CharSequence overload, which callers with a static String type reach directly.
         */
        public static boolean check(Object obj) {
            if (obj == null) return true;
            if (obj instanceof CharSequence) return check((CharSequence) obj);
            if (obj instanceof Collection) return check((Collection<?>) obj);
            if (obj instanceof Map) return check((Map<?, ?>) obj);
            // Array.getLength also works on primitive arrays, so new int[0] is empty and new
            // int[3] is not; a cast to Object[] would fail on those.
            if (obj.getClass().isArray()) return Array.getLength(obj) == 0;
            // Any other object, such as Integer 0 or Boolean false, counts as not empty.
            return false;
        }
    }

    /**
     * Values of the host app (manifest meta-data, version).
     */
    public static class Package {

        /**
         * The manifest meta-data value under key as a string, "" when there is none.
         */
        public static String getAppMetaData(String key) {
            Context context = AwInSDK.mApplication;
            try {
                // The GET_META_DATA flag is what fills info.metaData; without it the bundle is
                // null and every key would read as "".
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData == null) return "";
                Object value = info.metaData.get(key);
                // Values that are not strings go through String.valueOf, so an integer meta-data
                // value 100 comes back as "100".
                return value == null ? "" : String.valueOf(value);
            } catch (PackageManager.NameNotFoundException e) {
                // The error is logged only when LogTool.isDebug is on; the caller just gets "".
                LogTool.e(e);
                return "";
            }
        }

        public static String getVersionName() {
            Context context = AwInSDK.mApplication;
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // versionName can be null when the manifest declares none, and that case also
                // becomes "".
                return versionName == null ? "" : versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogTool.e(e);
                return "";
            }
        }
    }

    /**
     * System intents and the clipboard.
     */
    public static class App {

        //拨号
        public static void startSystemTel(Activity activity, String tel) {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
            start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
        }

        //发邮件
        public static void startSystemEmail(Activity activity, String email) {
            // The mailto: scheme limits ACTION_SENDTO to apps that handle mail addresses.
            start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        }

        //打开浏览器
        public static void openBrowser(Activity activity, String url) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        /**
         * Opens the app with this package when it is installed, otherwise the url in the browser
         * (for example its store page).
         */
        public static void startApplication(Activity activity, String packageName, String url) {
            // A null or empty package name skips the lookup; getLaunchIntentForPackage gives null
            // when the package is not installed or has no launcher activity.
            Intent launch = Empty.check(packageName) ? null
                    : activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                start(activity, launch);
            } else if (!Empty.check(url)) {
                openBrowser(activity, url);
            }
        }

        /**
         * Text of the first clipboard item, "" when the clipboard is empty.
         */
        public static String getClipboardContent(Activity activity) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null || !cm.hasPrimaryClip()) return "";
            ClipData clip = cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return "";
            // coerceToText also turns a non-text item, such as a URI, into text.
            CharSequence text = clip.getItemAt(0).coerceToText(activity);
            return text == null ? "" : text.toString();
        }

        public static void copyClipboard(Activity activity, String text) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) return;
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }

        /**
         * Only a missing handler is caught, and it is logged only in debug mode; any other
         * exception from startActivity reaches the caller.
         */
        private static void start(Activity activity, Intent intent) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogTool.e(e);
            }
        }
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as not connected.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A copy of the map sorted by key, for sign strings.
     */
    public static <V> Map<String, V> sortMapByKey(Map<String, V> map) {
        // TreeMap uses String natural order, which compares char codes, so keys b, a, B come out
        // as B, a, b. A null key throws NullPointerException.
        return new TreeMap<>(map);
    }

    /**
     * Phone number check; a wrong one is toasted.
     */
    public static boolean checkPhone(String phone) {
        return check(PHONE, phone, "aw_phone_error");
    }

    /**
     * Password check; a wrong one is toasted.
     */
    public static boolean checkPW(String password) {
        return check(PASSWORD, password, "aw_pw_error");
    }

    /**
     * Verify code check; a wrong one is toasted.
     */
    public static boolean checkVerifyCode(String code) {
        return check(VERIFY_CODE, code, "aw_verify_code_error");
    }

    /**
     * Account alias check; a wrong one is toasted.
     */
    public static boolean checkAccountAlias(String alias) {
        return check(ACCOUNT_ALIAS, alias, "aw_account_alias_error");
    }

    private static boolean check(Pattern pattern, String input, String hintRes) {
        // matches() must cover the whole input, so PHONE rejects "12345" (five digits) and "123
        // 456" but accepts "123456". A null input fails without reaching the matcher.
        if (input != null && pattern.matcher(input).matches()) {
            return true;
        }
        // The hint is looked up by name only when a check fails, so each name passed in must exist
        // as a string resource.
        ToastUtil.toast(ResourceUtil.getString(hintRes));
        return false;
    }
}
