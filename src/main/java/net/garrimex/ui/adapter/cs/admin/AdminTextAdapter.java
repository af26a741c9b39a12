/*
 * Shows a plain text message (type 1) in the admin bubble for both bot and agent senders. A bot
 * message renders its text plus, in this order, a link, a form link, order info and numbered
 * actions. The base adapter builds each of these, with mWrapper for callbacks. An agent message
 * gets the optional nickname and, when translation is on, a translate button. prepareTranslate
 * narrows the text, and a tap posts the original text to the translation API, then appends the
 * reply under a dashed separator.
 */
package net.garrimex.ui.adapter.cs.admin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

public class AdminTextAdapter extends BaseMsgAdapter {
    public AdminTextAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_admin");
    }

    @Override
    public boolean isForViewType(ConversationMsg conversationMsg, int position) {
        int type = conversationMsg.getMsgType();
        return type == 1;
    }

    @Override
    public void convert(ViewHolder holder, final ConversationMsg data, int position) {
        LinearLayout container = (LinearLayout) holder.getView(getViewId("garrimex_admin_message_container"));
        if (isCurrentRtl) {
            container.setBackgroundResource(ResResolver.getDrawableId("garrimex_bg_msg_admin_ar"));
        }
        SkinHelper.updateBackground(SkinHelper.SKIN_ADMIN_MSG, container);
        container.removeAllViews();

        boolean isElva = data instanceof ElvaBotMsg;

        holder.setVisible(getViewId("garrimex_iv_portrait"), Const.TOGGLE_SHOW_PORTRAIT);
        holder.setImageResource(getViewId("garrimex_iv_portrait"), ResResolver.getDrawableId(isElva ? "garrimex_svg_portrait_robot" : "garrimex_svg_portrait_admin"));
        SkinHelper.updateIcon(isElva ? SkinHelper.SKIN_PORTRAIT_BOT : SkinHelper.SKIN_PORTRAIT_ADMIN, holder.getView(getViewId("garrimex_iv_portrait")));

        if (isElva) {
            convertElvaBotTextMsg(container,(ElvaBotMsg) data);
            // Bot replies never show the translate button, even when translation is turned on,
            // nor the nickname a recycled agent row left.
            holder.setVisible(getViewId("garrimex_iv_translate"), false);
            holder.setVisible(getViewId("garrimex_tv_nickname"), false);
        } else {
            // Agent rows show the translate button whenever translation is on. prepareTranslate
            // attaches its click handler only in that same case.
            holder.setVisible(getViewId("garrimex_iv_translate"), Const.TOGGLE_TRANSLATE_CS_MESSAGE);
            convertSupportTextMsg(holder, container, data, position);
        }
    }

    private void convertSupportTextMsg(ViewHolder holder, ViewGroup container, final ConversationMsg data, int position) {
        holder.setVisible(getViewId("garrimex_tv_nickname"), Const.TOGGLE_SHOW_NICKNAME && !TextUtils.isEmpty(data.getNickname()));
        holder.setText(getViewId("garrimex_tv_nickname"), data.getNickname());
        TextView textView = getMsg(data.getMsgContent());
        // Translation is wired to the same TextView instance that is added to the container next,
        // so a later reply updates the visible text.
        prepareTranslate(holder, textView, position);
        container.addView(textView);
    }

    private void convertElvaBotTextMsg(ViewGroup container, ElvaBotMsg botMsg) {
        container.addView(getMsg(botMsg.getBotMsg()));
        if (botMsg.isHasUrl()) {
            container.addView(getUrl(botMsg.getBotUrl(), mWrapper));
        }
        if (botMsg.isHasFormUrl()) {
            container.addView(getFormUrl(botMsg, mWrapper));
        }
        if (botMsg.isHasOrderInfo()) {
            container.addView(getBotOrderInfo(botMsg, mWrapper));
        }
        if (botMsg.isHasAction()) {
            // Actions are numbered from 1, so the first action in the list is passed as 1 and the
            // third as 3.
            for (int i = 0; i < botMsg.getActions().size(); i++) {
                container.addView(getAction(i + 1, botMsg.getActions().get(i), mWrapper));
            }
        }
    }

    private void prepareTranslate(final ViewHolder holder, final TextView textView, int position) {
        if (Const.TOGGLE_TRANSLATE_CS_MESSAGE) {
            // The text width is capped at the screen width in pixels less dip2px(165). With a
            // 1080-pixel screen and dip2px returning 495, the cap is 585. The cap is lifted once a
            // translation arrives.
            int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            maxWidth -= dip2px(mContext, 165);
            textView.setMaxWidth(maxWidth);
            // The original text is captured at bind time, so the request always sends the
            // untranslated content, even after a reply has been appended.
            final String originContent = textView.getText().toString();
            // The builder is seeded with the original, and each successful reply adds
            // "\n---------\n" and the translation. So "Hello" becomes "Hello", a dashed line, then
            // the translated text.
            final StringBuilder translatedContent = new StringBuilder(originContent);
            holder.setOnClickListener(getViewId("garrimex_iv_translate"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonBody = new JSONObject();
                        jsonBody.put("deviceId", DeviceUuidFactory.id(mContext));
                        jsonBody.put("playerId", UserProfile.USER_ID);
                        jsonBody.put("content", originContent);
                        GarriMexRequest.getInstance().requestPostByJson(API.TRANSLATE_MESSAGE, jsonBody, new ReqCallback<String>() {
                            @Override
                            public void onReqSuccess(String content) {
                                translatedContent.append("\n---------\n").append(content);
                                textView.setText(translatedContent.toString());
                                textView.setMaxWidth(Integer.MAX_VALUE);
                            }
                        });
                        // The button is hidden as soon as the request is sent, before any reply
                        // arrives, so one tap sends one request for this bind.
                        holder.setVisible(getViewId("garrimex_iv_translate"), false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
