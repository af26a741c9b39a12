/*
 * Decides for each clicked URL whether the WebView or the system handles it, and drives a
 * GarriMexWebProgress bar from page start and finish. An http(s) click sets a flag that
 * doUpdateVisitedHistory clears. As a result the listener hears about a clicked link only once the
 * history holds the new entry, so canGoBack is current when it is reported.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads http(s) links inside the web view and hands other schemes (mailto:, tel:, market:, ...)
 * to the system. Tells the listener when a clicked link has been added to the history.
 */
public class GarriMexWebViewClient extends WebViewClient {

    public interface UrlClickListener {
        void handleUrlClick(boolean canGoBack);
    }

    private final Context mContext;
    private final GarriMexWebProgress mProgress;
    private UrlClickListener mListener;
    /**
     * Set by an http(s) click and cleared by the next history update.
     */
    private boolean isUrlClicked;

    public GarriMexWebViewClient(Context context, GarriMexWebProgress progress) {
        mContext = context;
        mProgress = progress;
    }

    public void setUrlClickListener(UrlClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // The web view loads it itself; the history is only updated once loading starts.
            isUrlClicked = true;
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // A failure such as no app for the scheme is caught and printed; the URL still counts
            // as handled, so the WebView does not try to load it.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (isUrlClicked) {
            isUrlClicked = false;
            if (mListener != null) {
                // Read after the history update, so it already counts the new page.
                mListener.handleUrlClick(view.canGoBack());
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mProgress != null) {
            // Resetting to 0 shows the line again at the start of every load.
            mProgress.setProgress(0);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mProgress != null) {
            // 100 hides the line once the page has finished.
            mProgress.setProgress(100);
        }
    }
}
