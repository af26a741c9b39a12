package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing Library 4.x: ConsumeResponseListener, the answer of consumeAsync.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
