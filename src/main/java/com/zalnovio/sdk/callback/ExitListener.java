/*
 * Callback with two outcomes for an exit request: onCancel or onSuccess.
 */
package com.zalnovio.sdk.callback;

public interface ExitListener {
    void onCancel();

    void onSuccess();
}
