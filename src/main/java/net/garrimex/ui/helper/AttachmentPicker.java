/*
 * Runs the pick flow for chat attachments through one process-wide instance. setPickerHost stores
 * the ConversationFragment as a weak reference, and launchImagePicker starts a media intent from
 * that fragment with the PICK_IMAGE or PICK_VIDEO request code. The host hands the result back to
 * onAttachmentPickRequestResult, which checks the Uri, its readability and its size. The outcome
 * goes to the host as success or as one of the negative failure codes. setPickerHost has to be
 * called before anything else, because the stored reference is read without a null check.
 */
package net.garrimex.ui.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import net.garrimex.common.Const;
import net.garrimex.config.GarriMexContext;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.utils.FileUtil;

public class AttachmentPicker {
    public static final int UNSUPPORTED_ATTACHMENT_TYPE = -2; // 当文件格式不能被解析
    public static final int ATTACHMENT_FILE_NOT_FOUND = -1; // 当文件不存在
    public static final int ATTACHMENT_FILE_SIZE_LIMIT_EXCEEDED = -3;
    public static final int NO_APPS_TO_OPEN_ATTACHMENTS_INTENT = -4; // 打开图片/相册时无合适的程序
    public static final int INVALID_URI = -5; // 文件Uri为空
    /**
     * 25 MiB, which is 26,214,400 bytes.
     */
    private final static long MAX_ATTACHMENT_FILE_SIZE_LIMIT = 25 * 1024 * 1024;

    private int pickType;
    private Bundle extraData;
    /**
     * A weak reference, so the singleton does not keep the fragment reachable. Once the fragment
     * is collected, results and failures are silently dropped.
     */
    private WeakReference<ConversationFragment> attachmentPickerListenerRef;

    private static final class LazyHolder {
        /**
         * Created on the first call to getInstance, through holder-class initialization.
         */
        static final AttachmentPicker INSTANCE = new AttachmentPicker();
    }

    public static AttachmentPicker getInstance() {
        return LazyHolder.INSTANCE;
    }

    private void processUriForAttachment(Uri attachmentUri) {
        // Each branch below either reports success and returns, or sets a failure code that is
        // sent once at the end.
        int failReason = 0;
        Long sizeLimit = null;
        if (attachmentUri != null) {
            boolean fileExistsForUri =
                    FileUtil.doesFileFromUriExistAndCanRead(attachmentUri, GarriMexContext.getInstance().getContext());
            if (fileExistsForUri) {
                AttachmentPickerFile attachmentPickerFile = AttachmentHelper.createPickFileFromUri(attachmentUri);
                Long attachmentFileSize = attachmentPickerFile.originalFileSize;
                // Images and videos share one limit: the larger of Const.LIMIT_UPLOADING_VIDEO and
                // 25 MiB. A file of unknown size always passes. A known size above the limit fails
                // and carries the limit; for example, 30,000,000 bytes fails against 26,214,400
                // when the constant is smaller.
                long fileSizeLimit = Math.max(Const.LIMIT_UPLOADING_VIDEO, MAX_ATTACHMENT_FILE_SIZE_LIMIT);
                if ((attachmentPickerFile.attachmentType == AttachmentHelper.PICK_VIDEO
                        && attachmentFileSize != null && attachmentFileSize > fileSizeLimit)
                        || ((attachmentPickerFile.attachmentType == AttachmentHelper.PICK_IMAGE
                        && attachmentFileSize != null
                        && attachmentFileSize > fileSizeLimit))) {
                    failReason = ATTACHMENT_FILE_SIZE_LIMIT_EXCEEDED;
                    sizeLimit = fileSizeLimit;
                } else {
                    sendPickSuccess(attachmentPickerFile, extraData);
                    return;
                }
            } else {
                failReason = ATTACHMENT_FILE_NOT_FOUND;
            }
        } else {
            failReason = INVALID_URI;
        }
        sendPickFailure(failReason, sizeLimit);
    }

    private void sendPickFailure(int reason, Long sizeLimit) {
        AttachmentPickerListener l = attachmentPickerListenerRef.get();
        if (l != null) {
            l.onPickFailure(reason, sizeLimit);
        }
    }

    private void sendPickSuccess(AttachmentPickerFile attachmentPickerFile, Bundle data) {
        AttachmentPickerListener l = attachmentPickerListenerRef.get();
        if (l != null) {
            l.onPickSuccess(attachmentPickerFile, data);
        }
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        try {
            Fragment fragmentHost = attachmentPickerListenerRef.get();
            // Without a live host attached to an activity, the request is dropped with no
            // callback.
            if (fragmentHost != null && fragmentHost.getActivity() != null) {
                fragmentHost.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // No installed app can handle the intent; this is reported like any other failure,
            // with no size limit.
            sendPickFailure(NO_APPS_TO_OPEN_ATTACHMENTS_INTENT, null);
        }
    }

    public void launchImagePicker(boolean isImage) {
        Intent intent = AttachmentDataProvider.getIntentForMedia(isImage);
        int requestCode;
        if (isImage) {
            requestCode = AttachmentHelper.PICK_IMAGE;
        } else {
            requestCode = AttachmentHelper.PICK_VIDEO;
        }
        startActivityForResult(intent, requestCode);
    }

    public void onAttachmentPickRequestResult(int requestCode, Intent intent) {
        Uri attachmentUri = intent.getData();
        // Image results go straight to processing. Video results first grant this package read
        // access to the Uri. Any other request code is ignored.
        switch (requestCode) {
            case AttachmentHelper.PICK_IMAGE:
                break;
            case AttachmentHelper.PICK_VIDEO: {
                Context ctx = GarriMexContext.getInstance().getContext();
                ctx.grantUriPermission(ctx.getPackageName(), attachmentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                break;
            }
            default:
                return;
        }
        processUriForAttachment(attachmentUri);
    }

    public AttachmentPicker setPickerHost(ConversationFragment attachmentPickerListener) {
        // Replaces any earlier host.
        this.attachmentPickerListenerRef = new WeakReference<>(attachmentPickerListener);
        return this;
    }

    public interface AttachmentPickerListener {
        void onPickFailure(int reason, Long sizeLimit);

        void onPickSuccess(AttachmentPickerFile fileData, Bundle extraData);
    }
}
