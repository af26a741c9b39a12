/*
 * Batch body in which the app, channel, device and account are given once for the whole list. Each
 * event holds only its name, its time in seconds and its properties as a JSON string.
 */
package com.zalnovio.sdk.bean;

import java.util.List;

/**
 * Local analytics events of one app, channel, device and account, uploaded in a list to the
 * event server. Events are appended in the order they happen.
 */
public class EventData {
    public String app_id;
    public String channel_id;
    public String device_id;
    public String account;
    public List<EventsBean> events;

    public static class EventsBean {
        public String event_name;
        //秒
        public long event_time;
        //事件属性 JSON
        public String event_properties;
    }
}
