/*
 * Shows the quick-login dialog for accounts saved on the device. The last-used account is shown
 * with an icon for its login type, and a toggle opens a list of saved accounts. The login button
 * signs in with the stored credentials of the account whose text is shown. show() builds the
 * dialog and binds views into the fields that the click handlers and bindLastAccount read later,
 * so those handlers rely on show() having run. Login is blocked until the agreement box is
 * selected, unless neither an agreement URL nor a privacy URL is configured.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.login.LoginRunnable;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.ui.view.recycler.MyNestedScrollView;
import com.zalnovio.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.zalnovio.sdk.util.ClickUtils;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.CustomDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.login.adapter.AccountListAdapter;

/**
 * <p>
 * 平台登录
 *
 */
public class LoginDialog {

    public CustomDialog dialog;
    public ImageView agreeCheckBox;
    /**
     * Set by show() when neither the agreement URL nor the privacy URL is configured; onLoginClick
     * then skips the agreement check.
     */
    public boolean hasNoPrivacy;

    public ImageView loginTypeIcon;

    /**
     * Does nothing before show() has bound the icon view.
     */
    public final void setLoginTypeIcon(int iconRes) {
        if (loginTypeIcon != null) {
            loginTypeIcon.setImageResource(iconRes);
        }
    }


    public TextView accountText;//账号
    public MyNestedScrollView accountListView;
    public RecyclerView accountRecyclerView;
    public AccountListAdapter accountAdapter;
    /**
     * Reloaded from stored user info each time the list is opened, and replaced by an empty list
     * when the stored list is empty, so the adapter never gets null from here.
     */
    public ArrayList<LoginResultBean.DataBean> accountList;
    /**
     * Created on first use and kept, so later taps reuse the same LoginDialog2.
     */
    public LoginDialog2 otherLoginDialog;

    private void showOtherLogin(Activity activity, View v) {
        if (otherLoginDialog == null) {
            otherLoginDialog = new LoginDialog2();
        }

        otherLoginDialog.show(activity);
    }



    /**
     * Hides the list when it is visible. Otherwise it reloads the saved accounts into the adapter
     * and shows the list only when the adapter then holds at least one entry, logging when there
     * are none. Does nothing before show() has bound both views.
     */
    private void toggleAccountList(View v) {
        if (accountRecyclerView ==null ||accountListView ==null ){
            return;
        }
        if (accountListView.getVisibility() == View.VISIBLE) {
            accountListView.setVisibility(View.GONE);
        } else {
            accountList = SPUtils.getUserInfoList();
            if (Kits.Empty.check(accountList)) {
                accountList = new ArrayList<>();
            }

            accountAdapter.setData(accountList);

            if (accountAdapter.getDataSource().size()>0){
                accountListView.setVisibility(View.VISIBLE);
            }else{
                accountListView.setVisibility(View.GONE);
                LogTool.e("本地无用户登录记录");
            }


        }
    }




    private void onLoginClick(View v) {
        //登录
        if (agreeCheckBox != null && !agreeCheckBox.isSelected() && !hasNoPrivacy) {
            String toast = ResourceUtil.getString("aw_read_agree_agreement");
            if (!Kits.Empty.check(Constants.PRIVACY_URL)) {
                toast += ResourceUtil.getString("aw_and_privacy");
            }
            ToastUtil.toast(toast);
            return;
        }

        //快速一键登录
        String account = accountText.getText().toString();
        // The shown text, which bindLastAccount takes from show_account, is the key for the stored
        // lookup.
        LoginResultBean.DataBean userInfo = SPUtils.getUserInfo(account);

        if (Kits.Empty.check(userInfo)) {

            ToastUtil.toast(ResourceUtil.getString("aw_account_no_exist"));


            // When the lookup fails, list entries whose show_account equals that text are removed
            // through the iterator, which avoids a concurrent modification error from removing
            // inside the loop. The adapter is then refreshed.
            List<LoginResultBean.DataBean> dataSource = accountAdapter.getDataSource();
            if (!Kits.Empty.check(dataSource)) {
                Iterator<LoginResultBean.DataBean> iterator = dataSource.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().show_account.equals(account)) {
                        iterator.remove();
                    }
                }
                accountAdapter.notifyDataSetChanged();
            }


            return;
        }


        //防爆点击
        boolean fastClick = ClickUtils.isFastClick();
        if (fastClick) {
            LogTool.e("登录防爆点击");
            return;
        }


        String loginUserName = userInfo.account;
        String loginUserPass = userInfo.pwd;

        //账号登录直接请求登录接口
        ProgressDialogUtil.getInstance().show();

        // The login is posted to the main looper with the stored account and password in
        // LOGIN_USER mode; the progress dialog shown just before is not closed here.
        MainLooper.getInstance().post(new LoginRunnable(loginUserName, null, loginUserPass, null, "LOGIN_USER"));

    }

    private void onAgreeClick(View v) {
        //同意或不同意 协议点击
        agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
    }


    public void show(Activity activity) {

        // Closes the dialog from any earlier call so only one stays open.
        if (dialog != null) dialog.dismiss();

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_account_fast_login",
                LoginDialog.class.getName());
        builder.setWidth(320);

        //切换账号纵向列表
        builder.setOnClickListener(ResourceUtil.getId(activity, "rl_tag"), v -> toggleAccountList(v));

        //切换登入方式
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_other_login"), v -> showOtherLogin(activity, v));

        //登录
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_login"), v -> onLoginClick(v));

        //协议状态
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_select"), v -> onAgreeClick(v));

        //服务条款
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_service_agreement"), v -> {
            AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL);
        });

        //隐私政策
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_privacy"), v -> {
            AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL);
        });


        dialog = builder.build();
        dialog.show();
        //平台logo在VIEW里显示

        ImageView logoIv = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no logo resource name the logo view is hidden; otherwise the name is resolved to a
        // drawable id at run time.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logoIv.setVisibility(View.GONE);
        } else {
            logoIv.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity,Constants.LOGO_RES)));
        }


        // Returning true consumes the back key, so back does not close the dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        agreeCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The agreement box starts selected, so login passes the check unless the user deselects
        // it.
        agreeCheckBox.setSelected(true);

        LinearLayout tagLin = dialog.findViewById(ResourceUtil.getId(activity, "ll_tag"));
        TextView andText = dialog.findViewById(ResourceUtil.getId(activity, "tv_and"));
        TextView privacyText = dialog.findViewById(ResourceUtil.getId(activity, "tv_privacy"));
        TextView agreementText = dialog.findViewById(ResourceUtil.getId(activity, "tv_service_agreement"));

        // If both URLs are empty, the whole agreement row is hidden and hasNoPrivacy lets login
        // through. If only one is empty, its link and the "and" text are hidden.
        if (Kits.Empty.check(Constants.PRIVACY_URL) && Kits.Empty.check(Constants.AGREEMENT_URL)) {
            tagLin.setVisibility(View.GONE);
            hasNoPrivacy = true;
        } else if (Kits.Empty.check(Constants.AGREEMENT_URL)) {
            andText.setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
        } else if (Kits.Empty.check(Constants.PRIVACY_URL)) {
            andText.setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
        }

        accountListView = dialog.findViewById(ResourceUtil.getId(activity, "nested_scroll_view"));

        loginTypeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_login_type"));
        accountText = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        // This runs after accountText and loginTypeIcon are bound, so the first saved account's
        // text and icon are filled in. Called earlier, its null checks would skip both.
        bindLastAccount(activity, SPUtils.getFirstUserInfo());
        accountRecyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        accountRecyclerView.setLayoutManager(new SyLinearLayoutManager(activity));
        accountAdapter = new AccountListAdapter(activity);
        // Until this point accountAdapter is null, and both toggleAccountList and a failed lookup
        // in onLoginClick read it.
        accountAdapter.setRecItemClick(new AccountItemCallback(this, activity));
        accountRecyclerView.setAdapter(accountAdapter);


    }


    public final void bindLastAccount(Activity activity, LoginResultBean.DataBean dataBean) {
        if (dataBean != null) {
            if (accountText != null) {
                accountText.setText(dataBean.show_account);
            }
            String type = dataBean.type;
            // A type other than the four listed leaves the current icon unchanged. The type must
            // be non-null, because a string switch on null throws a NullPointerException.
            switch (type) {
                case "LOGIN_VISITOR":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity,"aw_icon_account_visitor_selected"));
                    break;
                case "LOGIN_FACEBOOK":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity,"aw_icon_account_facebook_selected"));
                    break;
                case "LOGIN_GOOGLE":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity,"aw_icon_account_google_selected"));
                    break;
                case "LOGIN_PHONE":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity,"aw_icon_account_phone_selected"));
                    break;
            }
        }
    }


}
