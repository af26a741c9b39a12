/*
 * Keeps at most one ProgressDialog in a field of an eager singleton and runs every show and
 * dismiss on the main thread, so that field is only touched there. A show on a new
 * AwInSDK.mActivity first drops the old activity's dialog.
 */
package com.zalnovio.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.zalnovio.sdk.AwInSDK;

/**
 * One plain progress dialog on the current game activity, shown while a request runs and closed
 * by its callback.
 */
public class ProgressDialogUtil {

    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();

    private ProgressDialog dialog;

    private ProgressDialogUtil() {
    }

    public static ProgressDialogUtil getInstance() {
        return INSTANCE;
    }

    public void show() {
        show(null);
    }

    public void show(String msg) {
        onMain(() -> {
            Activity activity = AwInSDK.mActivity;
            // When there is no live activity nothing is shown, and any existing dialog is left as
            // it is.
            if (ContextUtil.isDestroy(activity)) return;
            // The dialog belongs to one activity; a new game activity gets a new dialog.
            if (dialog != null && dialog.getOwnerActivity() != activity) {
                dismissDialog();
            }
            if (dialog == null) {
                dialog = new ProgressDialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.setMessage(msg);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    /** True from show() until close(). */
    public boolean isShowing() {
        return dialog != null;
    }

    public void close() {
        onMain(this::dismissDialog);
    }

    private void dismissDialog() {
        if (dialog == null) return;
        Activity owner = dialog.getOwnerActivity();
        // A destroyed owner's window is left alone, but the field is still cleared so the next
        // show builds a new dialog.
        if (dialog.isShowing() && !ContextUtil.isDestroy(owner)) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static void onMain(Runnable task) {
        // Calls made on the main thread run at once. Calls from other threads are queued on the
        // same Handler, so a show followed by a close from one thread keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MainLooper.getInstance().post(task);
        }
    }
}
