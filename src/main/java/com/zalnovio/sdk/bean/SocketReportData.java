/*
 * Builds the JSON body of the login and game-report messages from the app constants and the stored
 * user.
 */
package com.zalnovio.sdk.bean;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.SPUtils;

/**
 * JSON body of the login and game-report socket messages. The no-arg form identifies the app
 * and the signed-in user; the other form carries a report as a JSON string in {@link #data}.
 */
public class SocketReportData {
    public String app_id;
    public String channel_id;
    public String account;
    public String token;
    public String data;

    public SocketReportData() {
        this.app_id = Constants.APP_ID;
        this.channel_id = Constants.CHANNEL_ID;
        // The user is read when the object is built, so build it after login. With no stored user,
        // account and token stay null.
        LoginResultBean.DataBean user = SPUtils.getUserInfo();
        if (user != null) {
            this.account = user.account;
            this.token = user.token;
        }
    }

    public SocketReportData(String json) {
        this();
        this.data = json;
    }
}
