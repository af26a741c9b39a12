/*
 * Binds a user-sent text row: it applies the user-message skin to the bubble, puts in a fresh view
 * for the text and then binds the common send state.
 */
package net.garrimex.ui.adapter.cs.user;

import android.content.Context;
import android.widget.LinearLayout;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.ResResolver;

/**
 * Draws message type 2, text the user sent.
 */
public class UserTextAdapter extends BaseUserMsgAdapter {

    public UserTextAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_user");
    }

    @Override
    public boolean isForViewType(ConversationMsg conversationMsg, int position) {
        return conversationMsg.getMsgType() == 2;
    }

    @Override
    public void convert(ViewHolder holder, ConversationMsg data, int position) {
        LinearLayout container = (LinearLayout) holder.getView(getViewId("garrimex_user_message_container"));
        SkinHelper.updateBackground(SkinHelper.SKIN_USER_MSG, container);
        // Rows are recycled, so the old text view is removed first; otherwise views from earlier
        // messages would stack up in the bubble.
        container.removeAllViews();
        container.addView(getMsg(data.getMsgContent()));
        convertUserCommon(holder, data);
    }
}
