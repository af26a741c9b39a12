/*
 * Single callback whose flag is true while unread articles exist.
 */
package net.garrimex.ui.listener;

/**
 * Set by the host in Const; called when the operation articles gained or lost unread items.
 */
public interface OnOperationUnreadChangedCallback {

    void onOperationUnreadChanged(boolean hasUnread);
}
