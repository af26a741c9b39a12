/*
 * Builds a small translucent text banner in code and places it over the activity's content. show
 * can be called repeatedly and adds the banner only once.
 */
package com.zalnovio.sdk.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnovio.sdk.util.DensityUtil;

/**
 * Banner laid over the top of the game screen while the server config says the package is not
 * docked yet (is_docking == 0): the game runs against an SDK set-up still being integrated.
 * It takes no touches, so the game underneath stays playable.
 */
public class DockingView extends TextView {

    public static final String TEXT = "SDK docking mode";

    private final Activity activity;

    public DockingView(Activity activity) {
        super(activity);
        this.activity = activity;
        setText(TEXT);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The alpha byte 0x99 is below 0xFF, so the game shows through the banner.
        setBackgroundColor(0x99FF0000);
        int padding = DensityUtil.dip2px(activity, 6);
        // Horizontal padding is twice the vertical, so 6 dp gives 12 dp on the left and right.
        setPadding(padding * 2, padding, padding * 2, padding);
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Adds the banner to the activity's content view, centred at the top.
     */
    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The parent check makes a second call a no-op, because adding a view that already has a
        // parent throws IllegalStateException.
        if (content == null || getParent() != null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        content.addView(this, params);
    }
}
