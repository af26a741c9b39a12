/*
 * Sets up a full-size WebView with JavaScript and DOM storage on and pages fitted to the view's
 * width. bindToBottomSheet adds a touch listener that keeps each gesture from the parent until it
 * ends.
 */
package net.garrimex.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView for pages shown in a bottom sheet. It fills its container, and once bound to the sheet
 * it keeps the touch gestures for itself, so scrolling the page does not move the sheet.
 */
public class GarriMexBottomSheetWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public GarriMexBottomSheetWebView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode scale the page out to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindToBottomSheet() {
        // Calling again replaces the listener; only the direct parent is asked, and that request
        // passes on up the view hierarchy.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Parents may intercept again once the finger is lifted.
                int action = event.getAction();
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(
                            action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
                }
                // Returning false leaves every event to the WebView itself, so scrolling and link
                // taps still work.
                return false;
            }
        });
    }
}
