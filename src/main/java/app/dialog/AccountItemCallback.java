/*
 * Routes clicks from saved-account rows back to the owning LoginDialog: option 0 binds the chosen
 * account and hides the account list, option 1 deletes its stored info and removes that row from
 * the adapter; other options do nothing.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.ui.view.recycler.RecyclerItemCallback;
import com.zalnovio.sdk.util.SPUtils;

public class AccountItemCallback extends RecyclerItemCallback {
    public final LoginDialog owner;
    public final Activity activity;

    public AccountItemCallback(LoginDialog owner, Activity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onItemClick(int pos, Object data, int option, Object holder) {
        LoginResultBean.DataBean dataBean = (LoginResultBean.DataBean) data;
        if (option == 0) {
            //绑定账号
            this.owner.bindLastAccount(this.activity, dataBean);
            this.owner.accountListView.setVisibility(View.GONE);
        } else if (option == 1) {
            //删除该账号
            SPUtils.deleteUserInfo(dataBean.account);
            this.owner.accountAdapter.removeElement(pos);
        }
    }
}
