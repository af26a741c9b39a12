/*
 * Closes the RegainConfigDialog it was built for when a config response arrives through either
 * onResult or onSuccess; both cast the payload to SdkConfigBean first, so another type throws
 * before the dismiss.
 */
package app.dialog;

import com.zalnovio.sdk.bean.SdkConfigBean;

import app.sdk.base.ResponseCallback;
import app.sdk.base.ResponseData;

public class SdkConfigCallback extends ResponseCallback {
    public final RegainConfigDialog host;

    public SdkConfigCallback(RegainConfigDialog host) {
        super();
        this.host = host;
    }

    @Override
    public void onResult(Object data) {
        SdkConfigBean bean = (SdkConfigBean) data;
        if (host.dialog != null) {
            host.dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(ResponseData body) {
        SdkConfigBean bean = (SdkConfigBean) body;
        if (host.dialog != null) {
            host.dialog.dismiss();
        }
    }
}
