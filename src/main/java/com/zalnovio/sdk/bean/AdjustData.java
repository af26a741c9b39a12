/*
 * Plain attribution fields with no logic. cost_amount is a boxed Double, so a missing cost is null
 * rather than 0 and needs a null check before unboxing.
 */
package com.zalnovio.sdk.bean;

/**
 * Adjust attribution of this device, uploaded to the SDK server and cached as JSON in SPUtils.
 */
public class AdjustData {
    public String adid;
    public String idfa;
    public String package_name;
    public String tracker_token;
    public String tracker_name;
    public String network;
    public String campaign;
    public String ad_group;
    public String creative;
    public String click_label;
    public String ad_id;
    public String cost_type;
    //可能为空
    public Double cost_amount;
    public String cost_currency;
}
