package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing Library 4.x: SkuDetailsResponseListener, the answer of querySkuDetailsAsync (the list may be null).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
