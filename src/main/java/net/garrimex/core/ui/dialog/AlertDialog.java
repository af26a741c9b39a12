/*
 * A Dialog whose content is a layout inflated from the Builder's settings. The constructor removes
 * the title, makes the window background transparent and sizes the window. getView and
 * setOnClickListener reach into that inflated content. Builder collects the layout id,
 * outside-touch cancelling and width, and create applies them once.
 */
package net.garrimex.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog showing a layout of the caller's own, without title or frame. Made with Builder.
 */
public class AlertDialog extends Dialog {

    private final View mContentView;

    private AlertDialog(Builder builder) {
        super(builder.mContext);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's layout width and height are dropped and the
        // window size set below governs.
        mContentView = LayoutInflater.from(builder.mContext).inflate(builder.mLayoutId, null);
        setContentView(mContentView);
        setCanceledOnTouchOutside(builder.isCancelableOutside);
        Window window = getWindow();
        if (window != null) {
            // The transparent background removes the default dialog frame, so the layout's own
            // shape shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width comes from the Builder and is wrap_content unless setWidthByDevice ran;
            // the height always wraps the content.
            window.setLayout(builder.mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public View getView(int viewId) {
        return mContentView.findViewById(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // The id must exist in the content layout; otherwise getView returns null.
        getView(viewId).setOnClickListener(listener);
    }

    public static class Builder {

        private final Context mContext;
        /**
         * Must be set before create, because the constructor inflates it.
         */
        private int mLayoutId;
        private boolean isCancelableOutside;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            isCancelableOutside = cancelable;
            return this;
        }

        /**
         * Width 85 % of the shorter side of the screen.
         */
        public Builder setWidthByDevice() {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // For example, on a 1080 by 2340 px screen the shorter side 1080 times 0.85 gives 918
            // px, in either orientation.
            mWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(this);
        }
    }
}
