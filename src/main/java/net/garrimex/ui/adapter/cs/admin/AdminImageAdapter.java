/*
 * Shows an image message (type 8) from an agent. The row has the agent portrait, an optional
 * nickname, and the image, which GarriMexLoadingImageView loads from the message itself. Tapping a
 * loaded image opens the default ImageViewer with the message content as its image source.
 */
package net.garrimex.ui.adapter.cs.admin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import net.garrimex.common.Const;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.viewer.ImageViewer;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.ResResolver;

public class AdminImageAdapter extends BaseMsgAdapter {

    public AdminImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_admin_image");
    }

    @Override
    public boolean isForViewType(ConversationMsg conversationMsg, int position) {
        return conversationMsg.getMsgType() == 8;
    }

    @Override
    public void convert(ViewHolder holder, final ConversationMsg conversationMsg, int position) {

        holder.setVisible(getViewId("garrimex_iv_portrait"), Const.TOGGLE_SHOW_PORTRAIT);
        SkinHelper.updateIcon(SkinHelper.SKIN_PORTRAIT_ADMIN, holder.getView(getViewId("garrimex_iv_portrait")));
        // The nickname shows only when the toggle is on and the name is non-empty. Its text is
        // still set either way, so a recycled row does not keep an earlier name.
        holder.setVisible(getViewId("garrimex_tv_nickname"), Const.TOGGLE_SHOW_NICKNAME && !TextUtils.isEmpty(conversationMsg.getNickname()));
        holder.setText(getViewId("garrimex_tv_nickname"), conversationMsg.getNickname());
        final GarriMexLoadingImageView imageView = (GarriMexLoadingImageView) holder.getView(getViewId("garrimex_iv_holder"));
        imageView.loadIntoImageView(mContext, conversationMsg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while isLoading() is true; once loading ends, the same tap
                // opens the viewer.
                if (imageView.isLoading()) {
                    return;
                }
                // The viewer is fetched on each tap and pointed at the message content before
                // show() is called.
                ImageViewer viewer = ImageViewer.getDefault(mContext);
                viewer.updateImageResource(conversationMsg.getMsgContent());
                viewer.show();
            }
        });
    }
}
