/*
 * Completes a phone binding started from BindPhoneDialog. On success it closes the progress
 * dialog, marks the cached user info as bound, shows a toast, closes the dialog and reloads the
 * floating ball's web view. On error it defers to the base handler and closes the dialog only for
 * code 401.
 */
package app.dialog;

import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;
import app.sdk.base.ResponseData;

import app.http.ApiError;

/**
 * <p>desc: 绑定手机<br/>
 */
public class BindPhoneCallback extends ResponseCallback<ResponseData> {
    public final BindPhoneDialog owner;

    public BindPhoneCallback(BindPhoneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ResponseData data) {
        ProgressDialogUtil.getInstance().close();
        LoginResultBean.DataBean info = SPUtils.getUserInfo();
        // With no cached user info the flag is not written, but the rest of the success path still
        // runs.
        if (info != null) {
            info.is_bind_mobile = 1;
            SPUtils.saveUserInfo(info);
        }
        ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
        owner.dismissDialog();
        FloatBallHelper.get().webViewReLoad();
    }

    @Override
    public void onError(ApiError error) {
        handleError(error, true);
        if (error.code == 401) owner.dismissDialog();
    }
}
