/*
 * Static helpers for app-level facts and actions: reading the app's version name, opening its
 * store page, and checking connectivity with a toast when offline. getAppVersion and goRateApp
 * return quietly on a null context; validateNetwork treats it as no network.
 */
package net.garrimex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class AppInfoUtil {

    /**
     * The versionName of the app; "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        // Any failure of the package lookup, such as a missing package, also gives "", as does a
        // null versionName.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void goRateApp(Context context) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        try {
            // The market: scheme is tried first; ActivityNotFoundException means no installed app
            // handles it, and the https store page is tried next.
            context.startActivity(newViewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            try {
                // If no browser handles the https page either, the call ends without opening
                // anything.
                context.startActivity(newViewIntent("https://play.google.com/store/apps/details?id=" + packageName));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private static Intent newViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the intent start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Whether a network is connected; when none is, a toast garrimex_network_no_connect says so.
     */
    public static boolean validateNetwork(Context context) {
        boolean available = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager and no active network both count as not connected.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            available = info != null && info.isConnected();
        }
        // Every false result, including the null-context case, shows the toast before returning.
        if (!available) {
            ToastUtil.makeRawToast(context, ResResolver.getString("garrimex_network_no_connect"));
        }
        return available;
    }
}
