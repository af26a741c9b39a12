/*
 * On a successful code request in the forgot-password flow, closes the progress dialog, starts the
 * owner's sendCodeHelper and shows the code-sent toast. onError is not overridden, so failures
 * take the base class path.
 */
package app.dialog;

import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;
import app.sdk.base.ResponseData;

public class ForgetPasswordSendCodeCallback extends ResponseCallback<ResponseData> {
    public final ForgetPwdDialog owner;

    public ForgetPasswordSendCodeCallback(ForgetPwdDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ResponseData data) {
        ProgressDialogUtil.getInstance().close();
        owner.sendCodeHelper.send();
        ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
    }
}
