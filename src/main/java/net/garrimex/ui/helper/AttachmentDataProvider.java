/*
 * Builds ACTION_GET_CONTENT intents for the media picker, limited to openable content.
 */
package net.garrimex.ui.helper;

import android.content.Intent;

/**
 * Intents of the system pickers.
 */
public class AttachmentDataProvider {

    /**
     * Lets the user pick one openable image or video (isImage), or one video.
     */
    public static Intent getIntentForMedia(boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(isImage ? "image/*" : "video/*");
        // The type alone would offer only images, so EXTRA_MIME_TYPES widens the choice to images
        // and videos. isImage false offers videos only.
        if (isImage) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        return intent;
    }
}
