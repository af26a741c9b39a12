/*
 * Handles the reply to a bind-phone code request. On success it closes the progress dialog, starts
 * the owner's SendVerifyCodeUtil and shows a toast saying the code was sent. Errors go to the base
 * handler, and a 401 also closes the bind dialog.
 */
package app.dialog;

import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;
import app.sdk.base.ResponseData;

import app.http.ApiError;

/**
 * <p>desc: 绑定手机-获取验证码<br/>
 */
public class BindSendCodeCallback extends ResponseCallback<ResponseData> {
    public final BindPhoneDialog owner;

    public BindSendCodeCallback(BindPhoneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ResponseData data) {
        ProgressDialogUtil.getInstance().close();
        // Needs showDialog to have set verifyCodeSender first.
        owner.verifyCodeSender.send();
        ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
    }

    @Override
    public void onError(ApiError error) {
        handleError(error, true);
        if (error.code == 401) owner.dismissDialog();
    }
}
