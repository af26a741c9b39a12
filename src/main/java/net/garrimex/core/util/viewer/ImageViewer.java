/*
 * Each show() builds a new full-screen black dialog holding one ImageView that fits the image
 * inside the screen, and Picasso loads the last url given to updateImageResource into it. The
 * viewer keeps only the context and that url, so updateImageResource must come before show(), and
 * calling show() twice opens two separate dialogs.
 */
package net.garrimex.core.util.viewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows one image full screen; a tap closes it. Use:
 * ImageViewer.getDefault(context).updateImageResource(url).show().
 */
public class ImageViewer {

    private final Context mContext;
    private String mImageUrl;

    private ImageViewer(Context context) {
        mContext = context;
    }

    public static ImageViewer getDefault(Context context) {
        return new ImageViewer(context);
    }

    public ImageViewer updateImageResource(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        // The listener captures this call's dialog, so a tap closes only the dialog it belongs to.
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The load is asynchronous: the dialog opens at once and the image appears in the view
        // when Picasso finishes.
        Picasso.get().load(mImageUrl).into(imageView);
        dialog.show();
    }
}
