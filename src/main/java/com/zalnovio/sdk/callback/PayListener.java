/*
 * Callback for a payment. Cancel passes only cpOrderId, while fail and success also pass the order
 * id and pay type.
 */
package com.zalnovio.sdk.callback;

public interface PayListener {
    void onCancel(String cpOrderId);

    void onFail(String cpOrderId, String orderId, String msg, String payType);

    void onSuccess(String cpOrderId, String orderId, String payType);
}
