/*
 * Response wrapper holding the single int is_bind_mobile, read before a phone binding.
 */
package com.zalnovio.sdk.bean;

import app.sdk.base.ResponseData;

/**
 * User info asked for before binding a phone.
 */
public class QueryUserInfoBean extends ResponseData {

    public DataBean data;

    public static class DataBean {
        public int is_bind_mobile;
    }
}
