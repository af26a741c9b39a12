package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing Library 4.x: PurchasesResponseListener, the answer of queryPurchasesAsync.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
