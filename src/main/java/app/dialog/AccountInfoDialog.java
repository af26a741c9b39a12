/*
 * Shows a dialog listing the current account, channel id, OAID, app version and package name, each
 * appended to the label text the layout already holds. It also has a close button and a copy
 * button that puts all five lines on the clipboard. show() builds the dialog and binds the five
 * text views into fields. The click handlers read those fields, so they only work after show() has
 * run.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.CustomDialog;

/**
 * <p>
 * 账号信息弹窗
 *
 */
public class AccountInfoDialog {

    /**
     * Read from the SDK's static activity when this object is constructed, so a later change to
     * that static value is not seen here.
     */
    public final Activity activity = AwInSDK.mActivity;
    public CustomDialog dialog;
    public TextView accountText, channelIdText,oaIdText,versionText,packageNameText;



    private void onCloseClick(View v) {

        if (dialog != null) {
            dialog.dismiss();
        }
    }


    private void onCopyClick(View v) {

        // Each view's current text, label included, is joined with a trailing newline. A row
        // hidden with GONE still keeps its text, so with no stored user the bare account label is
        // still copied.
        String infoStr = accountText.getText().toString() + "\n"
                + channelIdText.getText().toString() + "\n"
                + oaIdText.getText().toString() + "\n"
                + versionText.getText().toString() + "\n"
                + packageNameText.getText().toString() + "\n";

        Kits.App.copyClipboard(activity, infoStr);
        ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
    }


    @SuppressLint("SetTextI18n")
    public void show(){
        // A second call closes any dialog from the previous call, so only the newest one stays
        // open.
        if (dialog != null) {
            dialog.dismiss();
        }

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_show_hint_msg", AccountInfoDialog.class.getName());
        builder.setWidth(320);

        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v));
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_copy"), v -> onCopyClick(v));



        dialog = builder.build();
        dialog.show();
        // Returning true for the back key consumes it, so back does not dismiss the dialog and the
        // close button is the way out.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        accountText  =  dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        channelIdText = dialog.findViewById(ResourceUtil.getId(activity, "tv_channel_id"));
        oaIdText = dialog.findViewById(ResourceUtil.getId(activity, "tv_oa_id"));
        versionText = dialog.findViewById(ResourceUtil.getId(activity, "tv_version"));
        packageNameText = dialog.findViewById(ResourceUtil.getId(activity, "tv_package_name"));


        LoginResultBean.DataBean userInfo = SPUtils.getUserInfo();

        if (userInfo != null) {
            // The layout's label text is kept and the value is appended after it; with no stored
            // user the account row is hidden instead.
            accountText.setText(accountText.getText() + userInfo.account);
        }else{
            accountText.setVisibility(View.GONE);
        }

        channelIdText.setText(channelIdText.getText() + Constants.CHANNEL_ID);
        oaIdText.setText(oaIdText.getText() + Constants.OAID);

        // The OAID text is set first and then hidden when the value is empty, as judged by
        // Kits.Empty.check.
        oaIdText.setVisibility(Kits.Empty.check(Constants.OAID) ? View.GONE : View.VISIBLE);
        // The version line ends with the app version name, then "&" and a fixed "1.3.4".
        versionText.setText(versionText.getText() + Kits.Package.getVersionName() + "&1.3.4");
        packageNameText.setText(packageNameText.getText() + activity.getPackageName());

    }








}
