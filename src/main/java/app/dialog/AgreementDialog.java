/*
 * Shows a web page, the user agreement or the privacy policy, in a sized dialog whose agree button
 * closes it. showAgreement posts the work to the main looper and builds a fresh instance each
 * time. loadAgreement checks the activity, the application and the URL, sizes the window from the
 * screen and orientation, then fills the logo, title and WebView of the shown dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.DensityUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;
import com.zalnovio.sdk.util.WebViewConfigUtil;

import app.sdk.base.CustomDialog;

public class AgreementDialog {

    public CustomDialog dialog;

    private void dismissDialog(View view) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Each call gets a new instance, so the dismiss at the top of loadAgreement only closes an
     * earlier dialog when loadAgreement is called again on the same object.
     */
    public static void showAgreement(final Activity activity, final String url) {
        MainLooper.getInstance().post(() -> {
            AgreementDialog dialog = new AgreementDialog();
            dialog.loadAgreement(activity, url);
        });
    }

    public final void loadAgreement(Activity activity, String url) {
        if (dialog != null) dialog.dismiss();
        // A destroyed activity or application, or an empty URL, ends the call with no dialog; only
        // the empty URL shows a toast.
        if (ContextUtil.isDestroy(activity)) return;

        final Application application = AwInSDK.mApplication;
        if (ContextUtil.isDestroy(application)) return;

        if (Kits.Empty.check(url)) {
            ToastUtil.toast(ResourceUtil.getString("aw_url_empty"));
            return;
        }

        // 获取屏幕宽高
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Landscape gives two thirds of the screen width by the full height less 40dp; portrait
        // gives a fixed 320dp width by two thirds of the height. For a 1080x2340 portrait screen,
        // h = 2340*2/3 = 1560, because the multiply runs before the integer divide.
        int w = Constants.IS_LANDSCAPE ? point.x * 2 / 3 : DensityUtil.dip2px(activity, 320);
        int h = Constants.IS_LANDSCAPE ? point.y - DensityUtil.dip2px(activity, 40) : point.y * 2 / 3;

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_agreement", AgreementDialog.class.getName());
        builder.width = w;
        builder.height = h;
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_agree"), view -> dismissDialog(view));

        dialog = builder.build();
        dialog.show();

        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        TextView tvName = dialog.findViewById(ResourceUtil.getId(activity, "tv_name"));
        // Any URL that is not exactly Constants.AGREEMENT_URL gets the privacy title.
        tvName.setText(ResourceUtil.getString(url.equals(Constants.AGREEMENT_URL) ? "aw_user_agreement" : "aw_privacy_tactics"));

        WebView webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));
        // The WebView is configured before loadUrl so the page loads with those settings.
        WebViewConfigUtil.setWebViewConfig(webView);
        webView.loadUrl(url);
        LogTool.e("url:" + url);

    }

}
