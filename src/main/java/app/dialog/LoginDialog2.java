/*
 * Builds the main login dialog: a list of login types, a secondary list behind a more link,
 * agreement and privacy links with a consent checkbox, a customer-service link and a Facebook
 * login button. show() filters both type lists and picks a horizontal or vertical adapter by
 * orientation. Item taps go through the item-callback classes to the static startLogin, which
 * checks for fast clicks and consent before starting the chosen login. toggleLoginTypes swaps the
 * adapter between the two lists and updates the back icon and the more link. Tapping the log text
 * or the logo five times in quick succession switches debug logging.
 */
package app.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.login.LoginEvent;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.zalnovio.sdk.util.ClickUtils;
import com.zalnovio.sdk.util.DensityUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

import app.facebooklogin.FacebookLoginHelper;
import app.facebooklogin.LoginCallback;

import payment.GoogleLogin;

import app.sdk.base.CustomDialog;
import app.sdk.base.CustomDialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.login.adapter.LoginTypeHorizontalAdapter;
import app.login.adapter.LoginTypeVerticalAdapter;

public class LoginDialog2 {
    /**
     * Count and series start time for the debug-log gesture; see countDebugClick.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    public LoginTypeHorizontalAdapter landscapeAdapter;
    public LoginTypeVerticalAdapter portraitAdapter;
    public CustomDialog dialog;
    public ImageView backIcon;
    public ImageView selectIcon;
    public TextView moreLoginView;
    /**
     * The main and secondary login lists, filtered in show(); toggleLoginTypes decides which one
     * the adapter holds.
     */
    public List<String> loginTypes;
    public List<String> moreLoginTypes;
    /**
     * Set in show() when neither an agreement URL nor a privacy URL exists; it lets startLogin
     * skip the consent check.
     */
    public boolean hasNoPrivacy;
    /**
     * True while the main list is on screen; the back icon and the more link follow it.
     */
    public boolean isMainLoginTypes = true;

    private void onBackClick(View view) {
        // On the main list, back closes the dialog; on the secondary list, it returns to the main
        // list.
        if (isMainLoginTypes) {
            if (dialog != null) dialog.dismiss();
        } else {
            toggleLoginTypes();
        }
    }

    private void onMoreLoginClick(View view) {
        toggleLoginTypes();
    }

    private void onSelectClick(View view) {
        // Toggles the consent checkbox; startLogin reads this selected state.
        if (selectIcon != null)
            selectIcon.setSelected(!selectIcon.isSelected());
    }

    private void onLogClick(View v) {
        countDebugClick();
    }

    private void onLogoClick(View v) {
        countDebugClick();
    }

    public static void startLogin(LoginDialog2 loginDialog, Activity activity, String loginType) {
        LogTool.e(loginType);

        ImageView ivSelected = loginDialog.selectIcon;

        // The fast-click guard runs before the consent check, so a rapid second tap is dropped
        // without a toast.
        if (ClickUtils.isFastClick()) {
            LogTool.e("快速登录防爆点击");
            return;
        }

        // Login is blocked while the checkbox is unchecked, unless show() found no agreement
        // links. The hint names the privacy policy only when a privacy URL exists.
        if (ivSelected != null && !ivSelected.isSelected() && !loginDialog.hasNoPrivacy) {
            String hint = ResourceUtil.getString("aw_read_agree_agreement");
            if (!Kits.Empty.check(Constants.PRIVACY_URL)) hint += ResourceUtil.getString("aw_and_privacy");
            ToastUtil.toast(hint);
            return;
        }

        // Each known type first records its event name; an unknown type matches no case and does
        // nothing.
        switch (loginType) {
            case "LOGIN_FACEBOOK":
                SPUtils.saveEventData("app_login_facebook");
                // The 2 passed here matches the LoginCallback(2) registered on the Facebook button
                // in show().
                FacebookLoginHelper.login(activity, 2);
                break;
            case "LOGIN_GOOGLE":
                SPUtils.saveEventData("app_login_google");
                GoogleLogin.signIn(activity, 0);
                break;
            case "LOGIN_PHONE":
                SPUtils.saveEventData("app_login_phone");
                PhoneLoginDialog.showPhoneLogin(activity);
                break;
            case "LOGIN_VISITOR":
                SPUtils.saveEventData("app_login_fast");
                // Visitor login opens the progress dialog and posts a LoginEvent through
                // MainLooper instead of calling a login helper.
                ProgressDialogUtil.getInstance().show();
                MainLooper.getInstance().post(new LoginEvent("LOGIN_VISITOR", false));
                break;
        }
    }

    public void toggleLoginTypes() {
        // The flag flips even when the early return below fires, so it still tracks presses made
        // before the views exist.
        isMainLoginTypes = !isMainLoginTypes;

        if (backIcon == null || moreLoginView == null) return;

        ArrayList<LoginResultBean.DataBean> infoList = SPUtils.getUserInfoList();
        // With no saved accounts the back key is consumed, so the dialog cannot be closed that
        // way.
        if (Kits.Empty.check(infoList)) {
            dialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });
        }

        if (backIcon != null) {
            // On the main list the back icon shows only when saved accounts exist; on the
            // secondary list it always shows, since it leads back.
            int backVisible = Kits.Empty.check(infoList) ? View.GONE : View.VISIBLE;
            backIcon.setVisibility(isMainLoginTypes ? backVisible : View.VISIBLE);
        }
        if (moreLoginView != null)
            moreLoginView.setVisibility(isMainLoginTypes ? View.VISIBLE : View.GONE);

        List<String> types = isMainLoginTypes ? loginTypes : moreLoginTypes;
        // Only one adapter is ever built, chosen by orientation in show(), so only one branch
        // applies.
        if (landscapeAdapter != null) {
            landscapeAdapter.setData(types);
        } else if (portraitAdapter != null) {
            portraitAdapter.setData(types);
        }
    }

    public void countDebugClick() {
        long currentTime = System.currentTimeMillis();
        //首次点击或者三秒后点击
        if (lastClickTime == 0 || currentTime - lastClickTime > 3000) {
            lastClickTime = currentTime;
            clickCount = 1;
        } else {
            clickCount++;
        }
        // On the fifth click, logging flips and both counters reset; lastClickTime 0 makes the
        // next click start a fresh series.
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    public void show(Activity activity) {
        // The old dialog is closed first, so one instance shows only one login dialog at a time.
        if (dialog != null) dialog.dismiss();
        // Each show starts on the main list.
        isMainLoginTypes = true;

        loginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST1);
        moreLoginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST2);

        // Width grows to 400 only in landscape with more than three main types; for example, four
        // types give 400 in landscape and 320 in portrait.
        int width = (Constants.IS_LANDSCAPE && loginTypes.size() > 3) ? 400 : 320;
        DialogBuilder builder = new DialogBuilder(activity, "aw_dialog_main_login", LoginDialog2.class.getName());
        builder.setWidth(width);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_back"), this::onBackClick);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_more_login_type"), this::onMoreLoginClick);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_service"), view -> new ContactServiceDialog().show(activity));
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_select"), this::onSelectClick);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_service_agreement"), view -> AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL));
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_privacy"), view -> AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL));
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_log"), this::onLogClick);
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_logo"), this::onLogoClick);
        dialog = builder.build();
        dialog.show();

        // facebook login button
        LoginButton loginButton = (LoginButton) dialog.findViewById(ResourceUtil.getId(activity, "login_button"));
        List<String> permissions = Arrays.asList("email", "public_profile");
        // The button requests only the email and public_profile read permissions.
        loginButton.setReadPermissions(permissions);
        // The button's result comes back through FacebookLoginHelper's callback manager, like a
        // login started from the list.
        if (FacebookLoginHelper.callbackManager == null) {
            // The callback manager is shared with FacebookLoginHelper and created here only if no
            // earlier login created it.
            FacebookLoginHelper.callbackManager = CallbackManager.Factory.create();
        }
        loginButton.registerCallback(FacebookLoginHelper.callbackManager, new LoginCallback(2));

        // iv_logo
        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no LOGO_RES configured, the logo is hidden instead of being loaded.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            int res = ResourceUtil.getDrawableId(activity, Constants.LOGO_RES);
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, res));
        }

        // 是否已阅读协议
        selectIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The checkbox starts checked, so startLogin lets logins through until the player unchecks
        // it.
        selectIcon.setSelected(true);
        TextView tvAnd = dialog.findViewById(ResourceUtil.getId(activity, "tv_and"));
        TextView tvPrivacy = dialog.findViewById(ResourceUtil.getId(activity, "tv_privacy"));
        TextView tvAgreement = dialog.findViewById(ResourceUtil.getId(activity, "tv_service_agreement"));

        LinearLayout llTag = dialog.findViewById(ResourceUtil.getId(activity, "ll_tag"));
        // With both URLs empty the whole agreement row hides; with only one missing, that link and
        // the joining word hide.
        if (Kits.Empty.check(Constants.PRIVACY_URL) && Kits.Empty.check(Constants.AGREEMENT_URL)) {
            llTag.setVisibility(View.GONE);
            hasNoPrivacy = true;
        } else if (Kits.Empty.check(Constants.AGREEMENT_URL)) {
            tvAnd.setVisibility(View.GONE);
            tvAgreement.setVisibility(View.GONE);
        } else if (Kits.Empty.check(Constants.PRIVACY_URL)) {
            tvAnd.setVisibility(View.GONE);
            tvPrivacy.setVisibility(View.GONE);
        }

        // 联系客服
        TextView tvService = dialog.findViewById(ResourceUtil.getId(activity, "tv_service"));
        SdkConfigBean.DataBean.KefuBean kefuBean = Constants.KEFU_BEAN;
        // With no customer-service contact configured, the link turns INVISIBLE, which keeps its
        // space, and gets 10 dp padding on three sides.
        if (kefuBean == null || (Kits.Empty.check(kefuBean.phone) && Kits.Empty.check(kefuBean.email) && Kits.Empty.check(kefuBean.fb))) {
            int padding = DensityUtil.dip2px(activity, 10.0F);
            tvService.setVisibility(View.INVISIBLE);
            tvService.setPadding(padding, padding, padding, 0);
        }

        // iv_back
        backIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        // The flag was just set to true above, so this block always runs here.
        if (isMainLoginTypes) {
            ArrayList<LoginResultBean.DataBean> infoList = SPUtils.getUserInfoList();
            backIcon.setVisibility(Kits.Empty.check(infoList) ? View.GONE : View.VISIBLE);
            if (Kits.Empty.check(infoList)) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });
            }
        }

        moreLoginView = dialog.findViewById(ResourceUtil.getId(activity, "tv_more_login_type"));
        // With no secondary login types, the more link is hidden.
        if (Kits.Empty.check(moreLoginTypes)) moreLoginView.setVisibility(View.GONE);

        // RV
        RecyclerView rv = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        // Both managers are built, but only the one matching the orientation is set.
        SyLinearLayoutManager horizontalManager = new SyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        SyLinearLayoutManager verticalManager = new SyLinearLayoutManager(activity);
        rv.setLayoutManager(Constants.IS_LANDSCAPE ? horizontalManager : verticalManager);

        if (Constants.IS_LANDSCAPE) {
            LoginTypeHorizontalAdapter adapter = new LoginTypeHorizontalAdapter(activity);
            // Each adapter gets an item callback that routes taps to startLogin together with this
            // dialog.
            adapter.setRecItemClick(new LandscapeLoginItemCallback(this, activity));
            adapter.setData(loginTypes);
            landscapeAdapter = adapter;
        } else {
            LoginTypeVerticalAdapter adapter = new LoginTypeVerticalAdapter(activity);
            adapter.setRecItemClick(new PortraitLoginItemCallback(this, activity));
            adapter.setData(loginTypes);
            portraitAdapter = adapter;
        }

        rv.setAdapter(Constants.IS_LANDSCAPE ? landscapeAdapter : portraitAdapter);
    }

    public final List<String> filterLoginTypes(List<String> loginTypes) {
        String loginTypeVisitor = "LOGIN_VISITOR";
        // A device id counts as present when either OAID or ADID is non-empty.
        boolean hasDeviceId = !Kits.Empty.check(Constants.OAID) || !Kits.Empty.check(Constants.ADID);
        // A copy is filtered, so the config's own list keeps the visitor entry for a later show.
        if ((Constants.OAID_IS_RANDOM_CREATE || !hasDeviceId) && !Kits.Empty.check(loginTypes)) {
            loginTypes = new ArrayList<>(loginTypes);
            // For example, with OAID and ADID both empty the visitor entry is removed; with a real
            // ADID and OAID_IS_RANDOM_CREATE false it stays. A null or empty list is returned
            // unchanged.
            loginTypes.remove(loginTypeVisitor);
        }
        return loginTypes;
    }
}
