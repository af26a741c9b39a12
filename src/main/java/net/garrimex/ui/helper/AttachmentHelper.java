/*
 * Turns a content Uri chosen by the user into an attachment record backed by a local copy.
 * createPickFileFromUri reads the display name, size and MIME type from the content resolver. It
 * then calls copyAndGetFilePath to copy the bytes into the app cache, and classes the file as
 * video or image from its MIME type.
 */
package net.garrimex.ui.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import net.garrimex.config.GarriMexContext;

public class AttachmentHelper {
    /**
     * Used both as request codes for the picker activities and as attachment types on
     * AttachmentPickerFile.
     */
    public static final int PICK_IMAGE = 1;
    public static final int PICK_VIDEO = 2;

    /**
     * Returns the path of the cache copy, or null if any step throws. Each source Uri has its own
     * cache folder; if its copy with the same display name already exists, its path is returned
     * without copying.
     */
    public static String copyAndGetFilePath(Context context, Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();

            // Fallback name used when the resolver returns no row. A row whose display name is
            // null makes the File constructor below throw, and the method then returns null.
            String fileName = UUID.randomUUID().toString();
            final Cursor returnCursor = resolver.query(uri, null, null, null, null);
            if (returnCursor != null && returnCursor.moveToFirst()) {
                fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            // keep only the last path segment so the copy stays inside the cache dir
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            // The target is cache/<hex of uri.hashCode()>/<name>. For example, a hash of 255 gives
            // the folder "ff", and a hash of -1 gives "ffffffff".
            File file = new File(new File(context.getCacheDir(), Integer.toHexString(uri.hashCode())), fileName);
            // Only the presence of the copy is checked, so an existing copy is reused even if the
            // source content has changed since.
            if (file.exists()) {
                if (returnCursor != null) {
                    returnCursor.close();
                }
                return file.getPath();
            }

            file.getParentFile().mkdirs();
            InputStream input = context.getContentResolver().openInputStream(uri);
            FileOutputStream output = new FileOutputStream(file);
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            if (returnCursor != null) {
                returnCursor.close();
            }
            input.close();
            output.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AttachmentPickerFile createPickFileFromUri(Uri fileUri) {
        Context ctx = GarriMexContext.getInstance().getContext();
        ContentResolver resolver = ctx.getContentResolver();

        // Boxed so that an absent or unparsable size stays null, which AttachmentPicker lets
        // through its size check.
        Long fileSize = null;
        String fileName = null;
        String mimeType = null;
        Cursor fileMetaCursor = resolver.query(fileUri, null, null, null, null);
        try {
            // Metadata is read only from the first row. With no row, the name, MIME type and size
            // all stay null.
            if (fileMetaCursor != null && fileMetaCursor.moveToFirst()) {
                fileName = fileMetaCursor.getString(fileMetaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                mimeType = resolver.getType(fileUri);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = UUID.randomUUID().toString();
                }
                int columnIndex = fileMetaCursor.getColumnIndex(OpenableColumns.SIZE);
                if (!fileMetaCursor.isNull(columnIndex)) {
                    String fileSizeStr = fileMetaCursor.getString(columnIndex);
                    if (fileSizeStr != null) {
                        try {
                            // For example, "1048576" becomes 1048576L, while a non-numeric string
                            // leaves fileSize null.
                            fileSize = Long.valueOf(fileSizeStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            if (fileMetaCursor != null) {
                fileMetaCursor.close();
            }
        }

        AttachmentPickerFile attachmentPickerFile = new AttachmentPickerFile(fileUri, fileName, fileSize);
        attachmentPickerFile.filePath = copyAndGetFilePath(ctx, fileUri);
        // True exactly when the cache copy produced a path.
        attachmentPickerFile.isFileCompressionAndCopyingDone = attachmentPickerFile.filePath != null;
        // A null or non-video MIME type, such as application/pdf, is classed as an image.
        if (mimeType != null && mimeType.startsWith("video/")) {
            attachmentPickerFile.attachmentType = PICK_VIDEO;
        } else {
            attachmentPickerFile.attachmentType = PICK_IMAGE;
        }
        return attachmentPickerFile;
    }
}
