/*
 * Finishes a password reset from ForgetPwdDialog. It closes the progress dialog, caches the
 * returned user data, shows the success toast, closes the dialog and reloads the floating ball's
 * web view.
 */
package app.dialog;

import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;

public class ResetPasswordCallback extends ResponseCallback<LoginResultBean> {
    public final ForgetPwdDialog owner;

    public ResetPasswordCallback(ForgetPwdDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResultBean bean) {
        ProgressDialogUtil.getInstance().close();
        //服务端只收到MD5，本地保存新密码供账号登录
        bean.data.pwd = owner.againPwInput.getText().toString();
        SPUtils.saveUserInfo(bean.data);
        ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
        owner.dismissDialog(true);
        FloatBallHelper.get().webViewReLoad();
    }
}
