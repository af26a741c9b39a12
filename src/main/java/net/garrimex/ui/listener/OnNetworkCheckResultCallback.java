/*
 * Single callback receiving the network check log as one string.
 */
package net.garrimex.ui.listener;

/**
 * Set by the host in Const; called when the network check has finished; the argument is its log.
 */
public interface OnNetworkCheckResultCallback {

    void onNetworkCheckResult(String netLog);
}
