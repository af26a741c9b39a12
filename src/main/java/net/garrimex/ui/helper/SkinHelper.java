/*
 * Keeps a static map from topic-type numbers to local image files and applies those images as view
 * backgrounds, window backgrounds or ImageView icons through Picasso. prepareSkinResources fills
 * the map: a file already on disk is registered at once, and a missing one is registered only
 * after its download succeeds. updateBackground and updateIcon read the map and leave the view
 * unchanged when no file is registered for the type. Until a download finishes, any update for
 * that type is a no-op.
 */
package net.garrimex.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import net.garrimex.data.model.init.SDKConfigEntity;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.chunk.NinePatchChunk;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;

public class SkinHelper {

    /**
     * Negative types are avatar slots filled from the image bean in prepareSkinResources. Positive
     * types come from the topic list.
     */
    public static final int SKIN_PORTRAIT_BOT = -1;
    public static final int SKIN_PORTRAIT_ADMIN = -2;
    public static final int SKIN_PORTRAIT_USER = -3;
    public static final int SKIN_HOME_DOCK = 1;
    public static final int SKIN_STATUS_BAR = 2;
    public static final int SKIN_NAVIGATION_BAR = 3;
    public static final int SKIN_GO_BACK = 4;
    public static final int SKIN_CHAT_BOTTOM_AREA = 5;
    public static final int SKIN_INPUT_AREA = 6;
    public static final int SKIN_ADMIN_MSG = 7;
    public static final int SKIN_USER_MSG = 8;
    public static final int SKIN_MSG_NOTIFICATION = 9;
    public static final int SKIN_OPERATION_FAQ = 10;
    public static final int SKIN_RATE_UNCHECKED = 11;
    public static final int SKIN_RATE_CHECKED = 12;
    public static final int SKIN_RATE_SUBMIT_UNABLE = 13;
    public static final int SKIN_RATE_SUBMIT = 14;
    public static final int SKIN_FAQ_UNHELPFUL = 15;
    public static final int SKIN_FAQ_HELPFUL = 16;
    public static final int SKIN_SEND_MSG = 17;
    public static final int SKIN_UPLOAD_MEDIA = 18;
    public static final int SKIN_ERROR_PIC = 19;
    public static final int SKIN_CHAT_BACKGROUND_PORTRAIT = 20;
    public static final int SKIN_CHAT_BACKGROUND_LANDSCAPE = 21;

    /**
     * Keyed by topic type, so registering the same type twice keeps the later path.
     */
    private static final LinkedHashMap<Integer, String> skinPaths = new LinkedHashMap<>();
    /**
     * Picasso holds a Target only weakly; the loads in progress are kept here until they end.
     */
    private static final Set<Target> sPendingTargets = new HashSet<>();

    public static void addSkinResource(int topicType, String path) {
        skinPaths.put(topicType, path);
    }

    /**
     * Returns "" for an empty map and null for an unknown type. Callers treat both as empty
     * through TextUtils.isEmpty.
     */
    public static String getSkinResource(int topicType) {
        if (skinPaths.size() == 0) {
            return "";
        }
        return skinPaths.get(topicType);
    }

    /**
     * Loads the file asynchronously and changes the background only when the load ends. Null
     * views, a missing context or an unregistered type return without a change.
     */
    public static void updateBackground(int topicType, final View v) {
        if (v == null) {
            return;
        }
        if (GarriMexContext.getInstance().getContext() == null) {
            return;
        }
        final String skinResource = getSkinResource(topicType);
        if (TextUtils.isEmpty(skinResource)) {
            return;
        }
        // Captured before loading so that a failed load can restore the background the view had.
        final Drawable originBg = v.getBackground();
        Target target = new Target() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                sPendingTargets.remove(this);
                // A ".9.png" file is turned into a NinePatchDrawable from its chunk. Other files
                // are applied only on API 16 or higher, so on older devices a plain image changes
                // nothing.
                if (skinResource.endsWith(".9.png")) {
                    NinePatchDrawable drawable = NinePatchChunk.create9PatchDrawable(v.getContext(), bitmap, "");
                    v.setBackgroundDrawable(drawable);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            final Window window = HostActivity.getHostWindow();
                            // For the message-list view, the view is made transparent and the
                            // cropped bitmap becomes the window background. Any other view, or a
                            // null host window, gets the bitmap as its own background.
                            if (window != null && v.getId() == ResResolver.getViewId("garrimex_rv_msg_list")) {
                                v.setBackgroundColor(Color.TRANSPARENT);
                                window.setBackgroundDrawable(new BitmapDrawable(v.getResources(), BitmapHelper.cropBitmapToFitDevice(bitmap)));
                            } else {
                                v.setBackground(new BitmapDrawable(v.getResources(), bitmap));
                            }
                        }
                    });
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                sPendingTargets.remove(this);
                v.setBackground(originBg);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };
        // Added before load so the target stays strongly reachable. Both callbacks remove it, and
        // onPrepareLoad does not.
        sPendingTargets.add(target);
        // The skin is a local file path.
        Picasso.get().load(new File(skinResource)).into(target);
    }

    /**
     * Only ImageViews are skinned. The current drawable is used as the placeholder, so the icon
     * keeps showing until the file loads.
     */
    public static void updateIcon(int topicType, View view) {
        if (!(view instanceof ImageView)) {
            return;
        }
        if (GarriMexContext.getInstance().getContext() == null) {
            return;
        }
        final String skinResource = getSkinResource(topicType);
        if (TextUtils.isEmpty(skinResource)) {
            return;
        }
        ImageView skinView = (ImageView) view;
        Picasso.get().load(new File(skinResource)).placeholder(skinView.getDrawable()).into(skinView);
    }


    /**
     * Appends the three avatar entries to the list it is given, creating a new list if null, then
     * registers or downloads every entry. A null image bean adds no avatars.
     */
    public static void prepareSkinResources(SDKConfigEntity.SdkConfigImgBean sdkConfigImgBean,
                                            List<SDKConfigEntity.SdkConfigTopicBean> sdkConfigTopic) {

        if (sdkConfigTopic == null) {
            sdkConfigTopic = new ArrayList<>();
        }

        if (sdkConfigImgBean != null) {
            if (!TextUtils.isEmpty(sdkConfigImgBean.getRobot_Avatar())) {
                sdkConfigTopic.add(new SDKConfigEntity.SdkConfigTopicBean(SKIN_PORTRAIT_BOT,
                        DomainSupportHelper.correctDomain(sdkConfigImgBean.getRobot_Avatar())));
            }
            if (!TextUtils.isEmpty(sdkConfigImgBean.getCustomer_Avatar())) {
                sdkConfigTopic.add(new SDKConfigEntity.SdkConfigTopicBean(SKIN_PORTRAIT_ADMIN,
                        DomainSupportHelper.correctDomain(sdkConfigImgBean.getCustomer_Avatar())));
            }
            if (!TextUtils.isEmpty(sdkConfigImgBean.getPlayer_Avatar())) {
                sdkConfigTopic.add(new SDKConfigEntity.SdkConfigTopicBean(SKIN_PORTRAIT_USER,
                        DomainSupportHelper.correctDomain(sdkConfigImgBean.getPlayer_Avatar())));
            }
        }

        if (!sdkConfigTopic.isEmpty()) {
            for (final SDKConfigEntity.SdkConfigTopicBean bean : sdkConfigTopic) {
                String url = DomainSupportHelper.correctDomain(bean.getTopic_Content());
                final String targetPath = getTargetPath(url);
                if (TextUtils.isEmpty(targetPath)) {
                    continue;
                }
                // An existing file is reused without checking whether the remote image changed.
                if (new File(targetPath).exists()) {
                    addSkinResource(bean.getTopic_Type(), targetPath);
                } else {
                    GarriMexRequest.getInstance().requestDownloadFile(url, targetPath,
                            new ReqCallback<String>() {
                                @Override
                                public void onReqSuccess(String result) {
                                    // Registered only on success, so a failed download leaves the
                                    // type unregistered.
                                    addSkinResource(bean.getTopic_Type(), targetPath);
                                }
                            });
                }

            }
        }
    }

    /**
     * Returns "" when there is no context, and the caller then skips the entry. Whether the folder
     * already exists or mkdirs succeeds or fails, the result is the same: folder path, separator,
     * file name.
     */
    private static String getTargetPath(String url) {
        Context context = GarriMexContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        String[] split = url.split("/");
        String fileName = split[split.length - 1];
        File dir = context.getFilesDir();
        String savePath = "";
        if (dir != null) {
            savePath = dir.getAbsolutePath() + "/GarriMex/skin";
            File folder = new File(savePath);
            if (!folder.exists() && folder.mkdirs()) {
                savePath = folder.getAbsolutePath() + File.separator + fileName;
            } else {
                savePath = savePath + File.separator + fileName;
            }
        } else {
            savePath = savePath + File.separator + fileName;
        }
        return savePath;
    }

}
