/*
 * Plain fields that the caller fills before sending the report. Only channel_id has a value at
 * construction.
 */
package com.zalnovio.sdk.bean;

import com.zalnovio.sdk.Constants;

/**
 * Body of the active (install) report socket message; the channel is the app's when built.
 */
public class ActiveReportData {
    public String channel_id = Constants.CHANNEL_ID;
    public String device_id;
    //运营商
    public String carrier;
    //宽*高（像素）
    public String screen;
}
