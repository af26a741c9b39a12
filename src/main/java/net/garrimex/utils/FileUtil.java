/*
 * Static file helpers built on plain streams: reading a whole file as UTF-8 text, copying an
 * InputStream to a path, and checking that a file or content uri can be opened. Each method closes
 * the streams it opened through the quiet close helper and reports I/O failures as null or false.
 */
package net.garrimex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The whole file as UTF-8 text; null when it does not exist or cannot be read.
     */
    public static String getContentFromFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // isFile rejects both a missing path and a directory, returning null before any stream is
        // opened.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered in 8 KB chunks: a 20 000-byte file is read as 8192, 8192 and 3616
            // bytes.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once, after all bytes are in, keeps multi-byte UTF-8 characters whole
            // across chunk edges.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the return inside try.
            close(in);
        }
    }

    /**
     * Writes the stream to the path, replacing the file and creating its folders. The stream is
     * closed. True when everything was written.
     */
    public static boolean writeFileToDisk(InputStream in, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if the folder is still missing, the
                // FileOutputStream below throws FileNotFoundException, an IOException, and false
                // is returned.
                parent.mkdirs();
            }
            // Opening the stream truncates an existing file, so a copy that fails midway leaves a
            // partial file.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The caller's input stream is closed here as well, so it cannot be read again after
            // this call.
            close(in);
            close(out);
        }
    }

    /**
     * Whether the content behind the uri (a file or content uri) exists and can be opened.
     */
    public static boolean doesFileFromUriExistAndCanRead(Uri uri, Context context) {
        if (uri == null) {
            return false;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.exists() && file.canRead();
        }
        if (context == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Success means the stream could be opened; no bytes are read, and finally closes it.
            return in != null;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Skips streams that were never opened and swallows the IOException of close, so cleanup never
     * changes the method's result.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
