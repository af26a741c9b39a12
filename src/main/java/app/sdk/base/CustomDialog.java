/*
 * Builds an Android Dialog from a DialogBuilder and keeps DialogRegistry's list matched to the
 * dialogs on screen. The builder collects the activity, content, size, gravity, animation,
 * cancelability and click listeners by view id. build passes it to the constructor, which inflates
 * or reuses the content, sizes the window and wires the listeners. show adds the dialog to the
 * registry and dismiss removes it. isDismissing marks the time between the dismiss request and the
 * window's removal.
 */
package app.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalnovio.sdk.util.DensityUtil;
import com.zalnovio.sdk.util.ResourceUtil;

import registry.DialogRegistry;

/**
 * The SDK's dialog: a content view (a layout looked up by name, or a ready view) in a
 * window without title or background, sized and placed by its DialogBuilder. While shown it is
 * registered in DialogRegistry under its tag.
 */
public class CustomDialog extends Dialog {
    public final String tag;
    /**
     * True from dismiss() until the window is gone.
     */
    public boolean isDismissing;

    /**
     * Package-private, so dialogs are only made through DialogBuilder.build.
     */
    CustomDialog(DialogBuilder builder) {
        super(builder.activity);
        this.tag = builder.tag;
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View content = builder.content;
        if (content == null) {
            // Inflated with a null root, so the layout root's own layout params are dropped and
            // the window params set below decide the size.
            content = LayoutInflater.from(builder.activity)
                    .inflate(ResourceUtil.getLayoutId(builder.activity, builder.layoutName), null);
        } else if (content.getParent() instanceof ViewGroup) {
            // A view reused from an earlier dialog leaves that dialog first.
            ((ViewGroup) content.getParent()).removeView(content);
        }
        setContentView(content);
        setCancelable(builder.cancelable);

        Window window = getWindow();
        if (window != null) {
            // A transparent background replaces the default dialog frame, so only the content view
            // is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Sizes are in px, or MATCH_PARENT / WRAP_CONTENT. With the builder's WRAP_CONTENT
            // defaults the window fits its content.
            params.width = builder.width;
            params.height = builder.height;
            params.gravity = builder.gravity;
            window.setAttributes(params);
            // 0 means no style was given, so the theme's window animations stay.
            if (builder.styleRes != 0) {
                window.setWindowAnimations(builder.styleRes);
            }
        }

        // Ids the layout doesn't have are skipped.
        for (int i = 0; i < builder.listeners.size(); i++) {
            // Listeners are attached once here, so listeners added to the builder after build
            // never reach this dialog.
            View view = content.findViewById(builder.listeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(builder.listeners.valueAt(i));
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // addIfAbsent keeps a dialog that is shown twice from being listed twice.
        DialogRegistry.dialogs.addIfAbsent(this);
    }

    @Override
    public void dismiss() {
        // Set before super.dismiss, so the flag is already true while the window is still being
        // removed.
        isDismissing = true;
        // Leaves the registry before the window goes, so the dialog is no longer listed once
        // dismiss has begun.
        DialogRegistry.dialogs.remove(this);
        super.dismiss();
        // On the main thread the window is gone now; from another thread the dismissal is posted
        // and onStop clears the flag.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            isDismissing = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs when the window is hidden, which ends a dismissal that was started off the main
        // thread.
        isDismissing = false;
    }

    /**
     * Builds a CustomDialog. Width and height are in px (or MATCH_PARENT / WRAP_CONTENT);
     * setWidth takes dp.
     */
    public static class DialogBuilder {
        public final Activity activity;
        public final String layoutName;
        public final View content;
        public final String tag;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Window animation style; 0 keeps the default.
         */
        public int styleRes;
        public int gravity = Gravity.CENTER;
        public boolean cancelable = true;
        /**
         * Keyed by view id, so a second listener for the same id replaces the first.
         */
        final SparseArray<View.OnClickListener> listeners = new SparseArray<>();

        /**
         * @param layoutName name of the layout resource to inflate
         * @param tag        name the dialog is registered under
         */
        public DialogBuilder(Activity activity, String layoutName, String tag) {
            this.activity = activity;
            this.layoutName = layoutName;
            this.content = null;
            this.tag = tag;
        }

        public DialogBuilder(Activity activity, View content, String tag) {
            this.activity = activity;
            this.layoutName = null;
            this.content = content;
            this.tag = tag;
        }

        public DialogBuilder setWidth(int dp) {
            // Overwrites any px width set before.
            this.width = DensityUtil.dip2px(activity, dp);
            return this;
        }

        public DialogBuilder setOnClickListener(int viewId, View.OnClickListener listener) {
            listeners.put(viewId, listener);
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
