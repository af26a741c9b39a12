/*
 * Handles a successful alias-change response. It closes the shared progress dialog and writes the
 * new alias into the cached user info as its show_account. It then shows a success toast, reloads
 * the floating ball's web view and dismisses the owning SetAliasDialog.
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

/**
 * 设置昵称
 */
public class AliasSetSubscriber extends ResponseCallback<ResponseData> {

    public final SetAliasDialog owner;
    public final String alias;

    public AliasSetSubscriber(SetAliasDialog owner, String alias) {
        this.owner = owner;
        this.alias = alias;
    }

    @Override
    public void onSuccess(ResponseData responseData) {
        ProgressDialogUtil.getInstance().close();
        //修改本地缓存内nick
        LoginResultBean.DataBean userInfo = SPUtils.getUserInfo();
        // With no cached user nothing is saved, but the toast, the reload and the dismiss still
        // run.
        if (userInfo != null) {
            userInfo.show_account = alias;
            SPUtils.saveUserInfo(userInfo);
        }

        ToastUtil.toast(ResourceUtil.getString("aw_account_alias_set_success"));
        //刷新web
        FloatBallHelper.get().webViewReLoad();
        owner.dismiss();

    }
}
