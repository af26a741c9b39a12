/*
 * Shows a rich-text message (type 10) in the admin bubble for both bot and agent senders. convert
 * picks the portrait drawable and skin by whether the message is an ElvaBotMsg, then hands off.
 * Bot messages render getBotMsg() with no nickname. Agent messages render getMsgContent() with the
 * optional nickname. Both go through the base adapter's getRichTextMsg.
 */
package net.garrimex.ui.adapter.cs.admin;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.garrimex.common.Const;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.ResResolver;

public class AdminRichTextAdapter extends BaseMsgAdapter {
    public AdminRichTextAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_admin");
    }

    @Override
    public boolean isForViewType(ConversationMsg conversationMsg, int position) {
        int type = conversationMsg.getMsgType();
        return type == 10;
    }

    @Override
    public void convert(ViewHolder holder, final ConversationMsg data, int position) {
        LinearLayout container = (LinearLayout) holder.getView(getViewId("garrimex_admin_message_container"));
        // In right-to-left layouts the mirrored bubble background is set first, and
        // SkinHelper.updateBackground is then applied to the same container.
        if (isCurrentRtl) {
            container.setBackgroundResource(ResResolver.getDrawableId("garrimex_bg_msg_admin_ar"));
        }
        SkinHelper.updateBackground(SkinHelper.SKIN_ADMIN_MSG, container);
        // The container is reused across binds, so earlier message views are cleared before
        // exactly one rich-text view is added.
        container.removeAllViews();

        boolean isElva = data instanceof ElvaBotMsg;

        holder.setVisible(getViewId("garrimex_iv_portrait"), Const.TOGGLE_SHOW_PORTRAIT);
        holder.setImageResource(getViewId("garrimex_iv_portrait"), ResResolver.getDrawableId(isElva ? "garrimex_svg_portrait_robot" : "garrimex_svg_portrait_admin"));
        SkinHelper.updateIcon(isElva ? SkinHelper.SKIN_PORTRAIT_BOT : SkinHelper.SKIN_PORTRAIT_ADMIN, holder.getView(getViewId("garrimex_iv_portrait")));

        if (isElva) {
            convertElvaBotTextMsg(container,(ElvaBotMsg) data);
            // Hidden explicitly because a recycled agent row may have left the nickname visible.
            holder.setVisible(getViewId("garrimex_tv_nickname"), false);
        } else {
            convertSupportTextMsg(holder, container, data);
        }
    }

    private void convertSupportTextMsg(ViewHolder holder, ViewGroup container, ConversationMsg data) {
        holder.setVisible(getViewId("garrimex_tv_nickname"), Const.TOGGLE_SHOW_NICKNAME && !TextUtils.isEmpty(data.getNickname()));
        holder.setText(getViewId("garrimex_tv_nickname"), data.getNickname());
        // The nickname text is set even when hidden, so a later toggle or rebind never shows a
        // stale name.
        container.addView(getRichTextMsg(data.getMsgContent()));
    }

    private void convertElvaBotTextMsg(ViewGroup container, ElvaBotMsg botMsg) {
        container.addView(getRichTextMsg(botMsg.getBotMsg()));
    }
}
