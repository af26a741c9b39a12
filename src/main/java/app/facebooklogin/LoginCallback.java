/*
 * Receives the outcome of a Facebook login. On success it passes the access token on with the mode
 * captured at construction. An error is shown as a toast and logged, and a cancel is only logged.
 */
package app.facebooklogin;

import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.ToastUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Facebook login callback. The login mode is handed on to success handling.
 */
public final class LoginCallback implements FacebookCallback {

    public final int loginMode;

    public LoginCallback(int loginMode) {
        this.loginMode = loginMode;
    }

    @Override
    public void onError(FacebookException error) {
        ToastUtil.toast(error.getMessage());
        LogTool.e("Facebook登录错误：" + error.toString());
    }

    @Override
    public void onSuccess(Object object) {
        // The raw FacebookCallback hands the success value over as an Object; the cast expects a
        // LoginResult.
        LoginResult result = (LoginResult) object;
        AccessToken accessToken = result.getAccessToken();
        // A result without a token is logged and dropped, so no channel login happens.
        if (accessToken == null) {
            LogTool.e("accessToken is empty!");
            return;
        }

        FacebookLoginHelper.handleLoginSuccess(accessToken, loginMode);
    }

    @Override
    public void onCancel() {
        LogTool.d("Facebook登录取消");
    }

}
