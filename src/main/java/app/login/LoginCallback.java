/*
 * Response handler that finishes a login request. On success it closes the progress dialog, hands
 * the user data to SdkController, reports the login, shows the float ball, and enables and
 * requests the notice. On failure it closes the dialog, clears the saved login with SPUtils.logOut
 * and shows the login dialog again.
 */
package app.login;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.SPUtils;

import app.sdk.base.ResponseCallback;

import app.http.ApiError;

import app.sdk.core.SdkController;
import app.dialog.NoticeDialog;

/**
 * 登录相关回调
 */
public final class LoginCallback extends ResponseCallback<LoginResultBean> {

    @Override
    public void onSuccess(LoginResultBean data) {
        ProgressDialogUtil.getInstance().close();
        // data is read without a null check, so a successful response must always carry a body.
        LoginResultBean.DataBean dataBean = data.data;
        SdkController.onLoginResult(dataBean);
        AnalyticsHelper.trackLogin(dataBean);
        //自动登录后必须使用的
        FloatBallHelper.get().showFloatBall();
        NoticeDialog.enabled = true;
        NoticeDialog.requestNotice();
    }

    @Override
    public void onError(ApiError error) {
        ProgressDialogUtil.getInstance().close();
        SPUtils.logOut();
        SdkController.showLoginDialog(AwInSDK.mActivity);
    }
}
