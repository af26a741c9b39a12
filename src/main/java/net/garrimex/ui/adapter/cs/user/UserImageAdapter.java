/*
 * Binds a user-sent image row. The image loads into a loading view; once loaded, a tap opens it in
 * the shared full-screen viewer. The common send-state part is bound last through
 * convertUserCommon.
 */
package net.garrimex.ui.adapter.cs.user;

import android.content.Context;
import android.view.View;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.viewer.ImageViewer;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.ResResolver;

/**
 * Draws message type 6, an image the user sent from a local file, which opens full screen on tap.
 */
public class UserImageAdapter extends BaseUserMsgAdapter {

    public UserImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_user_image");
    }

    @Override
    public boolean isForViewType(ConversationMsg conversationMsg, int position) {
        return conversationMsg.getMsgType() == 6;
    }

    @Override
    public void convert(ViewHolder holder, final ConversationMsg data, int position) {
        final GarriMexLoadingImageView imageView = (GarriMexLoadingImageView) holder.getView(getViewId("garrimex_iv_holder"));
        // The view loads the message itself; its isLoading state gates the tap below.
        imageView.loadIntoImageView(mContext, data);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the image is still loading does nothing.
                if (imageView.isLoading()) {
                    return;
                }
                ImageViewer viewer = ImageViewer.getDefault(mContext);
                // The viewer is given the message content, the same value the row loaded from.
                viewer.updateImageResource(data.getMsgContent());
                viewer.show();
            }
        });
        convertUserCommon(holder, data);
    }
}
