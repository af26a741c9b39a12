/*
 * Flat body with the event name, the channel and the JSON properties; no defaults are set.
 */
package com.zalnovio.sdk.bean;

/**
 * Body of the first-start report socket message.
 */
public class FirstStartData {
    public String event_name;
    public String channel_id;
    //事件属性 JSON
    public String event_properties;
}
