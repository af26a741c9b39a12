/*
 * Asks the player to confirm leaving the game. showDialog builds the dialog with cancel and
 * confirm buttons, blocks the back key and shows the logo if one is configured. Cancel only
 * reports back to the listener, while confirm reports success and then ends the process.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.callback.ExitListener;
import com.zalnovio.sdk.util.ClickUtils;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;

import app.sdk.base.CustomDialog;

/**
 * <p>desc: exit game dialog<br/>
 */
public class ExitDialog {

    public CustomDialog dialog;

    public final void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    public ExitDialog() {
    }

    public void showDialog(final Activity activity, final ExitListener listener) {
        // A call that ClickUtils counts as a fast repeat is dropped without showing anything.
        if (ClickUtils.isFastClick()) {
            return;
        }
        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_exit_game", ExitDialog.class.getName());
        builder.setWidth(320);
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClicked(listener, v));
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClicked(listener, v));

        dialog = builder.build();
        dialog.show();
        // Returning true for KEYCODE_BACK consumes the back key, so the dialog closes only through
        // its two buttons.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK); // 屏蔽返回键

        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onCancelClicked(ExitListener listener, View v) {
        dismissDialog();
        // The listener is called without a null check, so showDialog needs a non-null
        // ExitListener.
        listener.onCancel();
    }

    private void onConfirmClicked(ExitListener listener, View v) {
        dismissDialog();
        listener.onSuccess();
        // System.exit runs as soon as onSuccess returns, so the listener must finish its work
        // synchronously.
        System.exit(0);
    }
}
