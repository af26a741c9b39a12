/*
 * Forwards page load progress from a WebView to a GarriMexWebProgress bar, but only while the
 * owning fragment is still added.
 */
package net.garrimex.ui.webkit;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows the page loading progress of a web view hosted by a fragment.
 */
public class GarriMexWebChromeClient extends WebChromeClient {

    private final Fragment mFragment;
    private final GarriMexWebProgress mProgress;

    /**
     * Either argument may be null, and then progress is never forwarded.
     */
    public GarriMexWebChromeClient(Fragment fragment, GarriMexWebProgress progress) {
        mFragment = fragment;
        mProgress = progress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress that arrives after the fragment has left its activity is dropped.
        if (mProgress != null && mFragment != null && mFragment.isAdded()) {
            mProgress.setProgress(newProgress);
        }
    }
}
