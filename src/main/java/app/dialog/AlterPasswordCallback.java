/*
 * Handles a successful password change from AlterPasswordDialog. It closes the progress dialog,
 * caches the returned user data with the new password read from the dialog's field when the reply
 * arrives, shows a success toast and closes the dialog.
 */
package app.dialog;

import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.ResponseCallback;

public class AlterPasswordCallback extends ResponseCallback<LoginResultBean> {
    public final AlterPasswordDialog owner;

    public AlterPasswordCallback(AlterPasswordDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResultBean bean) {
        ProgressDialogUtil.getInstance().close();
        //服务端只收到MD5，本地保存新密码供账号登录
        bean.data.pwd = owner.newPwdEdit.getText().toString();
        SPUtils.saveUserInfo(bean.data);
        ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
        owner.dismissDialog();
    }
}
