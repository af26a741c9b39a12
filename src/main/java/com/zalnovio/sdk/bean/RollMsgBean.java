/*
 * Response wrapper whose data holds a list of entries, each with an account, a type code and the
 * amount as a string.
 */
package com.zalnovio.sdk.bean;

import java.util.List;

import app.sdk.base.ResponseData;

/**
 * Messages of the roll bar ("account received / exchanged N red envelopes").
 */
public class RollMsgBean extends ResponseData {

    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String account;
            //EXCHANGE 为兑换，其它为领取
            public String type;
            public String amount;
        }
    }
}
