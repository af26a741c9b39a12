/*
 * Shows a popup that ignores Back, whose tv_regain button calls SdkController.fetchSdkConfig again
 * with true and an SdkConfigCallback that closes this popup when a response arrives. showRegain
 * builds a new instance on the main looper.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ResourceUtil;

import app.sdk.core.SdkController;

import app.sdk.base.CustomDialog;

public class RegainConfigDialog {
    public final Activity activity = AwInSDK.mActivity;
    public CustomDialog dialog; //弹窗

    /**
     * Each tap starts another request; the popup stays up until the callback dismisses it.
     */
    private void onRegainClick(View v) {
        SdkController.fetchSdkConfig(true, new SdkConfigCallback(this));
    }

    //重新请求 config
    public static void showRegain() {
        MainLooper
                .getInstance()
                .post(() ->
                        new RegainConfigDialog()
                                .show());
    }

    //展示重新获取配置弹窗
    public final void show() {
        //先隐藏弹窗
        if (dialog != null)
            dialog
                    .dismiss();

        //创建弹窗
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_regain_sdk_config", RegainConfigDialog.class.getName());
        builder.setWidth(320);
        //监听器
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_regain"), v -> onRegainClick(v));

        //构建弹窗
        dialog = builder.build();
        dialog
                .show(); //显示弹窗

        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK); //屏蔽返回键

    }
}
