/*
 * Response wrapper whose data object carries only the channel id the server assigns to the
 * uploaded attribution.
 */
package com.zalnovio.sdk.bean;

import app.sdk.base.ResponseData;

/**
 * Answer of the Adjust attribution upload: the channel id of that attribution.
 */
public class AdjustReportBean extends ResponseData {

    public DataBean data;

    public static class DataBean {
        public String channel_id;
    }
}
