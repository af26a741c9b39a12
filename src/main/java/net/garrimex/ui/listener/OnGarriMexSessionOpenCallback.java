/*
 * Single no-argument callback the host implements to learn of the open.
 */
package net.garrimex.ui.listener;

/**
 * Set by the host in Const; called when the customer-service pages have been opened.
 */
public interface OnGarriMexSessionOpenCallback {

    void onGarriMexSessionOpen();
}
