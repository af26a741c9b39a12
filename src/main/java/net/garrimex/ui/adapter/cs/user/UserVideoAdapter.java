/*
 * Binds a user-sent video row. It clears the preview, asks MediaUtils for a frame file of the
 * video and loads that file into the preview when one comes back, then binds the common send
 * state.
 */
package net.garrimex.ui.adapter.cs.user;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;

/**
 * Draws message type 7, a video the user sent from a local file, with a frame of it as preview.
 */
public class UserVideoAdapter extends BaseUserMsgAdapter {

    public UserVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_user_video");
    }

    @Override
    public boolean isForViewType(ConversationMsg conversationMsg, int position) {
        return conversationMsg.getMsgType() == 7;
    }

    @Override
    public void convert(ViewHolder holder, final ConversationMsg data, int position) {
        final ImageView imageView = (ImageView) holder.getView(getViewId("garrimex_iv_holder"));
        // A recycled row would otherwise keep the previous video's frame until the new one loads.
        imageView.setImageDrawable(null);
        MediaUtils.getImageForVideo(data.getMsgContent(), new MediaUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(File file) {
                // A null file means no frame was produced, and the preview stays empty.
                if (file != null) {
                    Picasso.get().load(file).into(imageView);
                }
            }
        });
        convertUserCommon(holder, data);
    }
}
