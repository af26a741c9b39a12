/*
 * Response wrapper whose data carries the SDK order number in an upper-case field.
 */
package com.zalnovio.sdk.bean;

import app.sdk.base.ResponseData;

/**
 * Answer of the create-order call.
 */
public class PayResultBean extends ResponseData {

    public DataBean data;

    public static class DataBean {
        //SDK订单号
        public String ORDER_NO;
    }
}
