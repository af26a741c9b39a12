/*
 * Creates the Firebase Analytics instance and the Facebook app-events logger once, stores them in
 * static holders shared with other code, and reports a login to Facebook, Adjust and Firebase.
 * Each holder is assigned under a lock on its own class, and a failure in one does not stop the
 * other. Callers check both holders for null, because either may stay unset.
 */
package app.login;

import android.os.Bundle;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.LogTool;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.facebooklogin.LoginCallbackHolder;
import payment.AnalyticsHolder;

/**
 * 统计分析助手
 */
public class AnalyticsHelper {

    /**
     * Set before the holders are filled, so a failed setup is never retried in this process.
     */
    public static volatile boolean initialized;

    public static synchronized void initAnalytics() {
        if (initialized) {
            return;
        }
        LogTool.w("");
        initialized = true;
        synchronized (AnalyticsHolder.class) {
            try {
                AnalyticsHolder.analytics = FirebaseAnalytics.getInstance(AwInSDK.mApplication);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
        synchronized (LoginCallbackHolder.class) {
            try {
                LoginCallbackHolder.eventsLogger = AppEventsLogger.newLogger(AwInSDK.mApplication);
                // Turns on Facebook SDK debug output and app-event logging on every run.
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

    /**
     * 登录上报
     */
    public static void trackLogin(LoginResultBean.DataBean dataBean) {
        LogTool.w("");
        // Called first so the holders exist; after the first call it returns at once.
        initAnalytics();
        if (LoginCallbackHolder.eventsLogger != null) {
            LoginCallbackHolder.eventsLogger.logEvent("fb_mobile_complete_registration");
        }
        // Adjust only sends it when initAdjust has run and loginEvent is set.
        AdjustHelper.trackEvent(AdjustHelper.loginEvent, null);
        if (AnalyticsHolder.analytics != null) {
            Bundle bundle = new Bundle();
            // dataBean must be non-null here, since its account becomes the uid parameter.
            bundle.putString("uid", dataBean.account);
            AnalyticsHolder.analytics.logEvent("login", bundle);
        }
    }


}
