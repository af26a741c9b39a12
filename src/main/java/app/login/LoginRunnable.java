/*
 * Holds one account, phone or captcha login and runs it. It reads any clipboard share code, builds
 * the signed parameters without the saved token, and sends them to getLoginResult. A null response
 * shows an empty-data toast; any other response goes to onLoginSuccess, which finishes the login.
 */
package app.login;

import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;

import java.util.HashMap;

import app.http.RxSchedulers;

import app.sdk.service.ApiClients;

/**
 * 登录Runnable
 */
public final class LoginRunnable implements Runnable {
    /**
     * Fixed at construction; buildParams leaves empty values out of the request.
     */
    public final String account;
    public final String phone;
    public final String password;
    public final String captcha;
    public final String loginType;

    public LoginRunnable(String account, String phone, String password, String captcha, String loginType) {
        this.account = account;
        this.phone = phone;
        this.password = password;
        this.captcha = captcha;
        this.loginType = loginType;
    }

    @Override
    public void run() {
        // Must run before buildParams so that a fresh share code is included in ext.
        LoginHelper.readClipboardShareCode();
        HashMap<String, String> postMap = LoginHelper.buildParams(account, phone, password, captcha, loginType, 0);
        //请求
        ResponseCallback<LoginResultBean> callback = new ResponseCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean data) {
                ProgressDialogUtil.getInstance().close();
                // The progress dialog is closed before this check, so an empty result still clears
                // it.
                if (data == null) {
                    ToastUtil.toast(ResourceUtil.getString("aw_user_data_is_empty"));
                    return;
                }
                LoginHelper.onLoginSuccess(data.data);
            }
        };
        ApiClients.getUserService().getLoginResult(postMap)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(callback);
    }

}
