/*
 * Single callback receiving the fetched unread count as a plain int.
 */
package net.garrimex.ui.listener;

/**
 * Set by the host in Const; called when the count of unread support messages has been fetched.
 */
public interface OnMessageCountArrivedCallback {

    void onMessageCountArrived(int count);
}
