/*
 * Flat fields with no logic. level is a string, and both times are whole seconds held as longs.
 */
package com.zalnovio.sdk.bean;

/**
 * A game or role event (for example "entersvr") for SdkController.reportGameEvent.
 */
public class GameReportData {
    public String reportType;
    public String nickName;
    public String serverId;
    public String roleId;
    public String level;
    public String ext;
    //秒
    public long time;
    public long regTime;
}
