/*
 * Receives a payment result and casts the payload to PayResultBean in both onResult and onSuccess,
 * so another payload type throws; neither path passes the bean on or changes any state.
 */
package app.dialog;

import com.zalnovio.sdk.bean.PayResultBean;

import app.sdk.base.ResponseCallback;
import app.sdk.base.ResponseData;

public class PayResultCallback extends ResponseCallback {
    public final PayHost host;

    public PayResultCallback(PayHost host) {
        super();
        this.host = host;
    }

    @Override
    public void onResult(Object data) {
        PayResultBean body = (PayResultBean) data;
        host.getClass();
    }

    @Override
    public void onSuccess(ResponseData body) {
        PayResultBean body2 = (PayResultBean) body;
        host.getClass();
    }
}
