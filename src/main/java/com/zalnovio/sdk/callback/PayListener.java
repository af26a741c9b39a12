package com.zalnovio.sdk.callback;

public interface PayListener {
    void onCancel(String msg);

    void onFail(String cpOrderId, String orderId, String msg, String code);

    void onSuccess(String cpOrderId, String orderId, String channelOrderId);
}
