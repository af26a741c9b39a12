/*
 * Single no-argument callback the host implements to learn of the close.
 */
package net.garrimex.ui.listener;

/**
 * Set by the host in Const; called when the customer-service pages have been closed.
 */
public interface OnGarriMexSessionCloseCallback {

    void onGarriMexSessionClose();
}
