/*
 * Subclass of NestedScrollView that overrides nothing, so it scrolls exactly like its parent. The
 * three constructors are the standard View ones, and the two-argument form is the one XML
 * inflation calls.
 */
package com.zalnovio.sdk.ui.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView holding the saved-account drop-down list (id nested_scroll_view in the login
 * layout).
 */
public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
