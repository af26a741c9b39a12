/*
 * Confirms an account switch: confirm logs out through SdkTasks and closes the dialog, while
 * cancel just closes it. The logo also works as a hidden switch. Five taps in a short window flip
 * LogTool.isDebug, and the taps are counted in clickCount and lastClickTime on this instance.
 */
package app.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ResourceUtil;

import app.sdk.base.CustomDialog;

import app.sdk.service.SdkTasks;

/**
 * <p>desc: 切换账号弹窗<br/>
 */
public class SwitchAccountDialog {

    public CustomDialog dialog;
    public int clickCount = 0;
    public long lastClickTime = 0;
    /**
     * Read from AwInSDK.mActivity when show() creates the instance.
     */
    public final Activity activity = AwInSDK.mActivity;

    public final void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }


    public static void show() {
        MainLooper.getInstance().post(() -> {
            SwitchAccountDialog dialog = new SwitchAccountDialog();
            dialog.showDialog();
        });
    }

    public final void showDialog() {

        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_switch_account", SwitchAccountDialog.class.getName());
        builder.setWidth(320);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_cancel"), this::onCancelClicked);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_confirm"), this::onConfirmClicked);
        builder.setOnClickListener(ResourceUtil.getId(activity, "switch_iv_logo"), this::onLogoClicked);

        dialog = builder.build();
        dialog.show();

        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "switch_iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onCancelClicked(View v) {
        dismissDialog();
    }

    private void onConfirmClicked(View v) {
        // The logout call is made before the dialog closes.
        SdkTasks.logoutWithServer(1);
        dismissDialog();
    }

    private void onLogoClicked(View v) {
        // 如果超过3秒没点击，重置计数
        long currentTime = System.currentTimeMillis();
        // The window is measured from the first tap of a run, because lastClickTime is only set on
        // a reset. Taps at 0, 0.5, 1, 2 and 2.9 seconds reach 5, but a tap at 3.2 seconds restarts
        // the count at 1.
        if (lastClickTime != 0 && currentTime - lastClickTime <= 3000) {
            clickCount++;
        } else {
            // 超过3秒，重新开始计数
            lastClickTime = currentTime;
            clickCount = 1;
        }

        // 如果连续点击5次
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            clickCount = 0;
            lastClickTime = 0;
        }
    }
}
