/*
 * Connectivity categories that NetworkStateReceiver derives from the active network and hands to
 * every subscriber.
 */
package net.garrimex.core.net.monitor;

public enum NetworkState {
    /**
     * No connected network.
     */
    NONE,
    WIFI,
    MOBILE,
    /**
     * Connected through another transport (ethernet, vpn, ...).
     */
    OTHER
}
