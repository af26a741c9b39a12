/*
 * Sends a login request of the given type and routes the outcome. Success goes to
 * LoginHelper.onLoginSuccess. An empty bean or an error is shown to the user and, for an automatic
 * login, opens the login dialog so the user can log in by hand. As a Runnable it leaves the caller
 * to choose when it starts. The request itself still runs on io and answers on the main thread.
 */
package app.login;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;

import java.util.HashMap;

import app.http.ApiError;
import app.http.RxSchedulers;

import app.sdk.core.SdkController;
import app.sdk.service.ApiClients;

/**
 * 游客登录Runnable
 * <p>
 * Sends the login request of the given type (LOGIN_VISITOR) with the common login parameters,
 * so the device ids in them identify the visitor account.
 */
public final class LoginEvent implements Runnable {
    public final String loginType;
    /**
     * True for the automatic login at start-up (no login dialog is open), so a failure falls back
     * to the login dialog.
     */
    public final boolean auto;

    public LoginEvent(String loginType, boolean auto) {
        this.loginType = loginType;
        this.auto = auto;
    }

    @Override
    public void run() {
        LoginHelper.readClipboardShareCode();
        // Only loginType is passed; the four nulls and the 0 leave buildParams' other inputs
        // unset.
        HashMap<String, String> postMap = LoginHelper.buildParams(null, null, null, null, loginType, 0);
        //请求
        ResponseCallback<LoginResultBean> callback = new ResponseCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean data) {
                ProgressDialogUtil.getInstance().close();
                // A null bean is reported to the user and, for an automatic login, falls back to
                // the login dialog, just as an error does.
                if (data == null) {
                    ToastUtil.toast(ResourceUtil.getString("aw_user_data_is_empty"));
                    if (auto) {
                        SdkController.showLoginDialog(AwInSDK.mActivity);
                    }
                    return;
                }
                // data.data is the payload carried beside the common code and msg.
                LoginHelper.onLoginSuccess(data.data);
            }

            @Override
            public void onError(ApiError error) {
                // super closes the progress dialog and toasts the message before the
                // automatic-login fallback runs.
                super.onError(error);
                //自动登录失败时展示登录弹窗
                if (auto) {
                    SdkController.showLoginDialog(AwInSDK.mActivity);
                }
            }
        };
        // applySchedulers comes first, so the request runs on io while the result check and this
        // callback run on the main thread.
        ApiClients.getUserService().getLoginResult(postMap)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(callback);
    }

}
