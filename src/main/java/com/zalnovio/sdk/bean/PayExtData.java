/*
 * Two role ids that are serialized together into PayData.ext.
 */
package com.zalnovio.sdk.bean;

/**
 * Role of a payment, sent as JSON in PayData.ext.
 */
public class PayExtData {
    public String server_id;
    public String role_id;
}
