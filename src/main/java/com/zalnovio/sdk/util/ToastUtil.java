/*
 * Posts a short toast of msg through MainLooper, from whatever thread the caller is on.
 */
package com.zalnovio.sdk.util;

import android.widget.Toast;

import com.zalnovio.sdk.AwInSDK;

/**
 * Short toasts on the application context. Callers may be on any thread (the JS bridge, network
 * callbacks), so the toast is shown from the main thread.
 */
public class ToastUtil {

    public static void toast(String msg) {
        MainLooper.getInstance().post(() -> {
            // Checked when the posted task runs, not when toast is called.
            if (AwInSDK.mApplication == null) return;
            Toast.makeText(AwInSDK.mApplication, msg, Toast.LENGTH_SHORT).show();
        });
    }
}
