/*
 * A one-shot builder: with makes an instance, and load and setCompressListener fill it. launch
 * posts onStart to the main thread and runs compress on a new thread. compress first reads only
 * the image bounds, then decodes with a power-of-two sample size and writes a JPEG into the cache
 * directory. The listener must be set before launch, because every step reports to it.
 */
package net.garrimex.core.util.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compressor: decodes the image scaled down by a power of two until its longer side is at
 * most 1280 px, and writes it as a JPEG (quality 60) into the cache folder. Use:
 * Luban.with(context).load(path).setCompressListener(listener).launch().
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context mContext;
    private String mPath;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        mPath = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Compresses on a background thread; the listener hears onStart, then onSuccess or onError.
     */
    public void launch() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Read on the calling thread, so the worker touches only the File and never the Context.
        final File cacheDir = mContext.getCacheDir();
        // Posted rather than called directly, so onStart runs on the main thread and ahead of
        // onSuccess or onError.
        mainHandler.post(() -> mListener.onStart());
        new Thread(() -> {
            try {
                final File file = compress(mPath, cacheDir);
                mainHandler.post(() -> mListener.onSuccess(file));
            } catch (final Exception e) {
                mainHandler.post(() -> mListener.onError(e));
            }
        }, "Luban").start();
    }

    private static File compress(String path, File cacheDir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass: no pixels are allocated, and only outWidth and outHeight are filled
        // in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be read as an image leaves no positive size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sampleSize = 1;
        // For example, with 4000 by 3000: 4000/1 = 4000, 4000/2 = 2000, 4000/4 = 1000, so
        // sampleSize is 4 and the decoded image is 1000 by 750. The division is integer, so for
        // 2561, 2561/2 = 1280 already stops the loop.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // A new file for each call in the app's cache directory; nothing here deletes it.
        File target = new File(cacheDir, "luban_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Recycled in finally, so the pixels are released even when writing fails.
            bitmap.recycle();
        }
        return target;
    }
}
