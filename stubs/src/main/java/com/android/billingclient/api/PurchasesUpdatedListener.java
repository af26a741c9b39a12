package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing Library 4.x: PurchasesUpdatedListener, told how a purchase flow ended (purchases may be null).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
