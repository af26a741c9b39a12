/*
 * Handles a successful send-code response for PhoneLoginDialog: closes the progress dialog opened
 * before the request, calls send on the owner's sendCodeUtil built in show, and toasts
 * aw_verify_is_send.
 */
package app.dialog;

import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;
import app.sdk.base.ResponseData;

public class SendCodeCallback extends ResponseCallback<ResponseData> {
    public final PhoneLoginDialog phoneLogin;

    public SendCodeCallback(PhoneLoginDialog phoneLogin) {
        super();
        this.phoneLogin = phoneLogin;
    }

    @Override
    public void onSuccess(ResponseData body) {
        //发送验证码成功
        ProgressDialogUtil.getInstance().close();
        phoneLogin.sendCodeUtil.send();
        ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
    }

}
