/*
 * Mutable holder for one picked attachment. The constructor sets only the uri, the name and the
 * size. The other public fields keep their defaults (null, false, 0) until assigned.
 */
package net.garrimex.ui.helper;

import android.net.Uri;

/**
 * A picked attachment: where it came from and its copy in the cache (AttachmentHelper).
 */
public class AttachmentPickerFile {

    public Uri uri;
    public String fileName;
    /**
     * In bytes; null when the provider did not tell.
     */
    public Long originalFileSize;
    /**
     * The path of the cache copy.
     */
    public String filePath;
    public boolean isFileCompressionAndCopyingDone;
    /**
     * AttachmentHelper.PICK_IMAGE or PICK_VIDEO.
     */
    public int attachmentType;

    public AttachmentPickerFile(Uri uri, String fileName, Long originalFileSize) {
        this.uri = uri;
        this.fileName = fileName;
        this.originalFileSize = originalFileSize;
    }
}
