/*
 * Holds the shared part of binding a user-sent row: the portrait, the send-state indicators and
 * the retry tap. Each subclass binds its own content in convert and then calls convertUserCommon.
 * A retry is passed to the click wrapper together with the row's current position.
 */
package net.garrimex.ui.adapter.cs.user;

import android.content.Context;
import android.view.View;

import net.garrimex.common.Const;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.FastClickValidator;

/**
 * Base of the rows the user sent. They share the portrait and the send state: a spinner while
 * sending (1001), a retry mark when unsent (1002), nothing once sent (1003).
 */
public abstract class BaseUserMsgAdapter extends BaseMsgAdapter {

    public BaseUserMsgAdapter(Context context) {
        super(context);
    }

    protected void convertUserCommon(final ViewHolder holder, final ConversationMsg msg) {
        // The portrait's visibility follows Const.TOGGLE_SHOW_PORTRAIT, but its skin is updated
        // either way.
        holder.setVisible(getViewId("garrimex_iv_portrait"), Const.TOGGLE_SHOW_PORTRAIT);
        SkinHelper.updateIcon(SkinHelper.SKIN_PORTRAIT_USER, holder.getView(getViewId("garrimex_iv_portrait")));
        // At most one indicator shows. Status 1003, or any other value, shows neither.
        holder.setVisible(getViewId("garrimex_pb_sending"), msg.getMsgStatus() == 1001);
        holder.setVisible(getViewId("garrimex_iv_send_failed"), msg.getMsgStatus() == 1002);
        // The listener is set on every bind, even while the mark is hidden, so a recycled row
        // never keeps the previous message's retry.
        holder.setOnClickListener(getViewId("garrimex_iv_send_failed"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since rows move as messages come and go.
                int position = holder.getAdapterPosition();
                // A null wrapper, an unbound row or a tap rejected by
                // FastClickValidator.validate() all do nothing.
                if (mWrapper != null && position != -1 && FastClickValidator.validate()) {
                    mWrapper.onRetrySendingMessage(position, msg);
                }
            }
        });
    }
}
