package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing Library 4.x: BillingClientStateListener, told how the connection to Play went.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
