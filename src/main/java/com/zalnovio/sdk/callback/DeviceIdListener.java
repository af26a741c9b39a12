/*
 * Callback that receives a single identifier string through onResult.
 */
package com.zalnovio.sdk.callback;

public interface DeviceIdListener {

    void onResult(String oaid);
}
