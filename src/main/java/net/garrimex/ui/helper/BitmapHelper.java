/*
 * Two static size helpers that read the system display metrics. One crops a bitmap to the screen's
 * aspect ratio; the other works out the size at which an image is shown in the chat, without
 * decoding its pixels.
 */
package net.garrimex.ui.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Bitmap sizes for the screen.
 */
public class BitmapHelper {

    /**
     * Crops the middle of the bitmap to the aspect ratio of the screen, so it fills the window
     * without being stretched.
     */
    public static Bitmap cropBitmapToFitDevice(Bitmap bitmap) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // A null bitmap or an unknown screen size returns the input unchanged.
        if (bitmap == null || metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float screenRatio = (float) metrics.widthPixels / metrics.heightPixels;
        int cropWidth = width;
        int cropHeight = height;
        // Example: a 1000x1000 bitmap on a 1080x1920 screen (ratio 0.5625) is wider than the
        // screen. cropWidth becomes round(1000 × 0.5625) = 563, and the crop starts at x = (1000 −
        // 563) / 2 = 218.
        if ((float) width / height > screenRatio) {
            cropWidth = Math.max(1, Math.round(height * screenRatio));
        } else {
            cropHeight = Math.max(1, Math.round(width / screenRatio));
        }
        // When the ratios already match, the original bitmap is returned instead of a copy.
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * The size, {width, height} in px, the image at the path is shown at in the chat: its own
     * size, scaled down to fit a square of half the screen width. {0, 0} when it cannot be read.
     */
    public static int[] computeSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixel memory is allocated. A file that cannot be decoded
        // leaves non-positive sizes, which the check below turns into {0, 0}.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return new int[]{0, 0};
        }
        int maxSize = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        if (maxSize > 0 && (width > maxSize || height > maxSize)) {
            // Example: on a 1080 px wide screen maxSize is 540. A 2000x1000 image then scales by
            // min(0.27, 0.54) = 0.27 to 540x270.
            float scale = Math.min((float) maxSize / width, (float) maxSize / height);
            width = Math.max(1, Math.round(width * scale));
            height = Math.max(1, Math.round(height * scale));
        }
        return new int[]{width, height};
    }
}
