package net.garrimex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MediaUtils {

    public interface OnLoadVideoImageListener {
        /**
         * The cover image of the video as a JPEG file; null when no frame could be read.
         */
        void onLoadImage(File file);
    }

    /**
     * Reads the first frame of the video off the UI thread, saves it as a JPEG in the cache
     * folder (GarriMex/video_cover) and hands the file to the listener on the UI thread. A cover
     * saved before for the same path is reused.
     */
    public static void getImageForVideo(final String videoPath, final OnLoadVideoImageListener listener) {
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                final File cover = extractCover(videoPath);
                ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadImage(cover);
                        }
                    }
                });
            }
        });
    }

    private static File extractCover(String videoPath) {
        Context context = GarriMexContext.getInstance().getContext();
        if (context == null || videoPath == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "GarriMex/video_cover");
        File cover = new File(dir, Integer.toHexString(videoPath.hashCode()) + ".jpg");
        if (cover.length() > 0) {
            return cover;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        OutputStream out = null;
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(cover);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            frame.recycle();
            return cover;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
