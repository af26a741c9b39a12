/*
 * Plain order fields, all strings, which AwInSDK.pay sends in the create-order request as they
 * are. Null fields are sent and signed as empty strings.
 */
package com.zalnovio.sdk.bean;

/**
 * One payment asked for by the game. The SDK order id is filled in from the order answer before
 * the store payment starts; GooglePay keeps the whole object as JSON by that order id.
 */
public class PayData {
    public String amount;
    public String goodsName;
    public String goodsId;
    //货币单位
    public String amount_unit;
    public String notify_url;
    //游戏订单号
    public String orderNum;
    //付款账号
    public String site_uid;
    //PayExtData 的 JSON
    public String ext;
    public String extras_params;

    //SDK订单号
    private String sdkOrderId;

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }
}
