/*
 * Shows a full-screen splash ad and reports its end to SdkController. showAd replaces any earlier
 * dialog, picks the image by screen shape, and hands the dialog and its skip view to
 * SplashTimingUtil before starting it with send(). However the dialog closes, the dismiss listener
 * sets the static flags and asks SdkController to check readiness.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.util.BigDecimalUtil;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.SplashTimingUtil;

import app.sdk.core.SdkController;

import app.sdk.base.CustomDialog;

import com.bumptech.glide.Glide;

public class SplashAdDialog {

    public CustomDialog dialog;
    /**
     * Static and volatile so other classes and threads see the current state; splashLoaded and
     * splashDismissed are both set true when the splash is dismissed.
     */
    public static volatile boolean splashLoaded = false;
    public static volatile boolean splashDismissed = false;
    public static volatile boolean splashSkipped = false;
    public static boolean SDK_IS_READY;

    public SplashAdDialog() {
    }

    private void dismissDialog(View view) {
        if (dialog != null) {
            dialog.dismiss();
            // SplashTimingUtil's references are cleared along with the dismissal so it no longer
            // points at a closed dialog.
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }
    }

    public void showAd(final SdkConfigBean.DataBean.AdvBean advBean) {
        if (dialog != null) {
            dialog.dismiss();
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }

        final Activity activity = AwInSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) return;

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_splash", SplashAdDialog.class.getName());
        // -1 is Android's MATCH_PARENT value, where AgreementDialog passes pixel sizes.
        builder.width = -1;
        builder.height = -1;
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_skip"), view -> dismissDialog(view));
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_splash"), view -> {
            String jump_url = advBean.jump_url;
            //输出广告打开数据
            SPUtils.saveEventData("app_open_adv");

            // Tapping the image records the event and then tries to open the ad's package with its
            // jump URL; the splash stays open.
            Kits.App.startApplication(activity, advBean.package_name, jump_url);
        });

        dialog = builder.build();
        dialog.show();
        dialog.setOnDismissListener(dialog -> {
            // The flags are set before checkSdkReady so the check sees the splash as finished.
            splashDismissed = true;
            splashLoaded = true;
            SdkController.checkSdkReady();
        });

        ImageView ivSplash = dialog.findViewById(ResourceUtil.getId(activity, "iv_splash"));

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Height divided by width, to two decimals. A 1080x2400 portrait screen gives about 2.22
        // and loads img_full, while 1080x1920 gives about 1.78, which is below 1.97, and loads
        // img_normal.
        double ratio = BigDecimalUtil.div(metrics.heightPixels, metrics.widthPixels, 2);

        Glide.with(activity).load(ratio >= 1.97 ? advBean.img_full : advBean.img_normal).into(ivSplash);

        SplashTimingUtil.mDialog = dialog;
        SplashTimingUtil.tvSkip = dialog.findViewById(ResourceUtil.getId(activity, "tv_skip"));
        // send() runs only after both fields are set.
        SplashTimingUtil.send();
    }
}
