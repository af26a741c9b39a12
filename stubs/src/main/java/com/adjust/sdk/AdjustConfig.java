package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust Android SDK: AdjustConfig, the settings Adjust.onCreate starts with.
 */
public class AdjustConfig {
    public final Context context;
    public final String appToken;
    public final String environment;
    public OnAttributionChangedListener onAttributionChangedListener;
    public LogLevel logLevel = LogLevel.INFO;
    public boolean sendInBackground;
    public boolean needsCost;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public void setNeedsCost(boolean needsCost) {
        this.needsCost = needsCost;
    }
}
