/*
 * Handles the server's order response before a payment. It closes the progress dialog, forwards
 * the response to the wrapped callback, stores the returned order number on the pay data, and then
 * starts payment for the chosen channel.
 */
package app.sdk.service;

import com.zalnovio.sdk.bean.PayData;
import com.zalnovio.sdk.bean.PayResultBean;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;

import payment.GooglePay;

public final class PayResultCallback extends ResponseCallback<PayResultBean> {

    public final PayData payData;
    public final String payChannel;

    public PayResultCallback(final ResponseCallback delegate, final PayData payData,
            final String payChannel) {
        this.delegate = delegate;
        this.payData = payData;
        this.payChannel = payChannel;
    }

    public final ResponseCallback delegate;

    @Override public void onSuccess(final PayResultBean data) {
        ProgressDialogUtil.getInstance().close();

        final PayResultBean.DataBean dataBean = data.data;
        // With no order data only a toast is shown; the delegate is not told and no payment
        // starts.
        if (dataBean == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_pay_interface_data_empty"));
            return;
        }

        this.delegate.onSuccess(data);
        this.payData.setSdkOrderId(dataBean.ORDER_NO);

        // do payment
        switch (this.payChannel) {
            // Only PAY_GOOGLE starts a payment; any other channel stops after the order number is
            // recorded.
            case "PAY_GOOGLE":
                GooglePay.pay(payData);
                break;
            default:
                break;
        }
    }
}
