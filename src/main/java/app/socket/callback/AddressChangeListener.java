/*
 * Callback that receives the client together with its previous and new address, so a listener can
 * see what changed.
 */
package app.socket.callback;

import app.socket.api.SocketClient;

import com.zalnovio.sdk.bean.SocketAddress;

/**
 * Told when a client switches to another address.
 */
public interface AddressChangeListener {

    void onAddressChanged(SocketClient client, SocketAddress old, SocketAddress address);
}
