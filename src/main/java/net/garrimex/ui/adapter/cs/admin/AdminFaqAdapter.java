/*
 * Renders a bot FAQ message (type 5) as a chat row. convert reads the FAQ ids from the bot's URL,
 * fills the admin-message container with the FAQ layout built by the base adapter, and shows
 * either the helpful/unhelpful buttons or the feedback block, depending on the message status. The
 * FAQ content id is stored on the message at once. The FAQ main id is looked up through FaqHelper
 * on the handler executor and set later, so the row is drawn without waiting for it. Each tap
 * reaches mWrapper only after FastClickValidator allows it.
 */
package net.garrimex.ui.adapter.cs.admin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.Const;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.localize.FaqHelper;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;

public class AdminFaqAdapter extends BaseMsgAdapter {
    public AdminFaqAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_faq");
    }

    @Override
    public boolean isForViewType(ConversationMsg conversationMsg, int position) {
        return conversationMsg.getMsgType() == 5;
    }

    @Override
    public void convert(ViewHolder holder, final ConversationMsg data, int position) {
        // Only an ElvaBotMsg carries the bot URL and status used below; any other message returns
        // here and leaves the row as it was bound before.
        if (!(data instanceof ElvaBotMsg)) {
            return;
        }
        final ElvaBotMsg botMsg = (ElvaBotMsg) data;

        if (botMsg.isHasUrl()) {
            String url = DomainSupportHelper.correctDomain(botMsg.getBotUrl().getUrlAddress());
            // The id is everything after the first "?id=". For a corrected URL ending in
            // "faq?id=42", i points at the '?' and substring(i + 4) yields "42". A URL without
            // that marker sets no ids.
            int i = TextUtils.indexOf(url, "?id=");
            if (i != -1) {
                final String faqContentId = url.substring(i + 4);
                botMsg.setFaqContentId(faqContentId);
                // getFaqById runs inside the executor task. When it finds no entity, the main id
                // keeps whatever value the message already had.
                ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
                    @Override
                    public void run() {
                        FaqContentEntity faqById = FaqHelper.INSTANCE.getFaqById(faqContentId);
                        if (faqById != null) {
                            String faqMainId = faqById.getFaqMainId();
                            botMsg.setFaqMainId(faqMainId);
                        }
                    }
                });
            }
        }

        LinearLayout container = (LinearLayout) holder.getView(getViewId("garrimex_admin_message_container"));
        SkinHelper.updateBackground(SkinHelper.SKIN_ADMIN_MSG, container);
        // The container is reused across binds, so views added for an earlier message are dropped
        // before the single FAQ layout is added.
        container.removeAllViews();

        container.addView(getFAQLayout(botMsg, mWrapper));

        holder.setVisible(getViewId("garrimex_iv_portrait"), Const.TOGGLE_SHOW_PORTRAIT);
        SkinHelper.updateIcon(SkinHelper.SKIN_PORTRAIT_BOT, holder.getView(getViewId("garrimex_iv_portrait")));
        // The helpful/unhelpful pair shows only while evaluation is on and the status is 100. The
        // feedback block below takes every other status, so the two are never visible together.
        holder.setVisible(getViewId("garrimex_rl_helpful"), Const.TOGGLE_EVALUATE_BOT_FAQ && botMsg.getMsgStatus() == 100);

        holder.setOnClickListener(getViewId("garrimex_iv_faq_unhelpful"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWrapper != null && FastClickValidator.validate()) {
                    mWrapper.onFaqHelpfulClicked(false, botMsg);
                }
            }
        });

        holder.setOnClickListener(getViewId("garrimex_iv_faq_helpful"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWrapper != null && FastClickValidator.validate()) {
                    mWrapper.onFaqHelpfulClicked(true, botMsg);
                }
            }
        });

        holder.setVisible(getViewId("garrimex_ll_feedback"), Const.TOGGLE_EVALUATE_BOT_FAQ && botMsg.getMsgStatus() != 100);

        ((TextView) holder.getView(getViewId("garrimex_tv_thanks"))).setText(ResResolver.getString("garrimex_faq_feedback_thanks"));


        TextView feedbackMessage = (TextView) holder.getView(getViewId("garrimex_tv_advice"));
        feedbackMessage.setText(ResResolver.getString("garrimex_faq_feedback_suggest"));
        int color;

        // Status 300 shows an enabled suggestion link in the main color, and 400 shows the same
        // text disabled in grey. For any other status the link is hidden and keeps whatever color
        // an earlier bind set.
        holder.setVisible(getViewId("garrimex_tv_advice"), botMsg.getMsgStatus() == 300 || botMsg.getMsgStatus() == 400);
        if (botMsg.getMsgStatus() == 300) {
            feedbackMessage.setEnabled(true);
            color = mContext.getResources().getColor(ResResolver.getColorId("garrimex_color_main"));
            feedbackMessage.setTextColor(color);
        } else if (botMsg.getMsgStatus() == 400) {
            feedbackMessage.setEnabled(false);
            color = Color.parseColor("#666666");
            feedbackMessage.setTextColor(color);
        }

        // Android does not deliver clicks to a disabled view, so only a status-300 row can reach
        // onFaqFeedbackClicked through this listener.
        holder.setOnClickListener(getViewId("garrimex_tv_advice"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickValidator.validate()) {
                    return;
                }
                if (mWrapper != null) {
                    mWrapper.onFaqFeedbackClicked(botMsg);
                }
            }
        });
        // Both vote icons are re-skinned on every bind, after their listeners are attached.
        SkinHelper.updateIcon(SkinHelper.SKIN_FAQ_UNHELPFUL, holder.getView(getViewId("garrimex_iv_faq_unhelpful")));
        SkinHelper.updateIcon(SkinHelper.SKIN_FAQ_HELPFUL, holder.getView(getViewId("garrimex_iv_faq_helpful")));
    }

}
