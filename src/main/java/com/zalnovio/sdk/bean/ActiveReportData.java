package com.zalnovio.sdk.bean;

/**
 * Body of the active (install) report socket message.
 */
public class ActiveReportData {
    public String channel_id;
    public String device_id;
    //运营商
    public String carrier;
    //宽*高（像素）
    public String screen;
}
