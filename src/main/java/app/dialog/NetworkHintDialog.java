/*
 * Shows one blocking dialog for lost network access, with a retry button that closes it once the
 * network is back. The dialog is held in a static field, so show and the static dismissDialog act
 * on the same dialog whichever instance built it.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.ClickUtils;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.base.CustomDialog;
import app.sdk.base.CustomDialog.DialogBuilder;

public class NetworkHintDialog {
    /**
     * Shared by every instance, so showDialog sees a dialog that another instance opened.
     */
    public static volatile CustomDialog dialog;
    public final Activity activity;
    public static final NetworkHintDialog instance = new NetworkHintDialog();

    public NetworkHintDialog() {
        this.activity = AwInSDK.mActivity;
    }

    //弹窗弹出
    // Built on the activity of the moment, which may have been re-created since the class loaded.
    public static void show() {
        new NetworkHintDialog().showDialog();
    }

    public final void showDialog() {
        // Returns while the shared dialog is showing, so repeated network failures open only one
        // dialog.
        if (dialog != null && dialog.isShowing()) return;
        DialogBuilder builder = new DialogBuilder(activity, "aw_dialog_network_hint", NetworkHintDialog.class.getName());
        builder.setWidth(320);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClick);
        dialog = builder.build();
        dialog.show();
        // The back key is consumed; only the retry button or the static dismissDialog closes this
        // dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            int res = ResourceUtil.getDrawableId(activity, Constants.LOGO_RES);
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, res));
        }
    }

    //dialog销毁
    public static void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    //重新获取
    private void onRegainClick(View v) {
        // Retry closes the dialog only when the network check passes; otherwise a toast appears
        // and the dialog stays open.
        if (ClickUtils.isFastClick()) return;
        boolean netConnected = Kits.isNetConnected(activity);
        if (!netConnected) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
            return;
        }
        if (dialog != null) dialog.dismiss();
    }
}
