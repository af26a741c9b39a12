/*
 * Shows the chat messages in a RecyclerView by handing each row to one of seven delegates, agent
 * rows first, then user rows. The adapter owns the message list, and an observer passes it to
 * every delegate after each notify call, so delegates always see the current list. getItemViewType
 * and onBindViewHolder use the same first-match search, so a row is created and bound by the same
 * delegate.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.cs.admin.AdminFaqAdapter;
import net.garrimex.ui.adapter.cs.admin.AdminImageAdapter;
import net.garrimex.ui.adapter.cs.admin.AdminRichTextAdapter;
import net.garrimex.ui.adapter.cs.admin.AdminTextAdapter;
import net.garrimex.ui.adapter.cs.user.UserImageAdapter;
import net.garrimex.ui.adapter.cs.user.UserTextAdapter;
import net.garrimex.ui.adapter.cs.user.UserVideoAdapter;

/**
 * The chat list. Each message type is drawn by the first delegate that claims it; the view type
 * of a row is the index of that delegate.
 */
public class MessageListAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final List<ConversationMsg> mDataList = new ArrayList<>();
    /**
     * The order matters twice: a delegate's index is its view type, and the first one that matches
     * wins. Reordering changes both which delegate draws a message and the view type numbers.
     */
    private final List<BaseMsgAdapter> mDelegates = new ArrayList<>();

    public MessageListAdapter(Context context) {
        // Index 0, so AdminTextAdapter also draws every message no delegate claims.
        mDelegates.add(new AdminTextAdapter(context));
        mDelegates.add(new AdminFaqAdapter(context));
        mDelegates.add(new AdminImageAdapter(context));
        mDelegates.add(new AdminRichTextAdapter(context));
        mDelegates.add(new UserTextAdapter(context));
        mDelegates.add(new UserImageAdapter(context));
        mDelegates.add(new UserVideoAdapter(context));
        // The delegates keep their own copy of the list; every change reported to the adapter,
        // including edits made through getDataList, refreshes it.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                syncDelegates();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                syncDelegates();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                syncDelegates();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                syncDelegates();
            }
        });
    }

    private void syncDelegates() {
        for (BaseMsgAdapter delegate : mDelegates) {
            // Every delegate receives the same list object, not a copy made here.
            delegate.onDataSourceUpdated(mDataList);
        }
    }

    /**
     * The live list: changes made to it are shown after a notify call.
     */
    public List<ConversationMsg> getDataList() {
        return mDataList;
    }

    public void remove(int position) {
        // Out-of-range positions are ignored rather than thrown.
        if (position >= 0 && position < mDataList.size()) {
            mDataList.remove(position);
            // A full refresh, which also reaches the observer's onChanged and syncs the delegates.
            notifyDataSetChanged();
        }
    }

    /**
     * @param isRefresh true replaces the messages with the list, false appends it
     */
    public void update(List<ConversationMsg> list, boolean isRefresh) {
        if (isRefresh) {
            mDataList.clear();
        }
        // A null list with isRefresh set just empties the chat.
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Earlier messages go before the ones shown.
     */
    public void insertHistoryConversation(List<ConversationMsg> list) {
        // The given list keeps its order ahead of the shown ones. For example, shown [c, d] plus
        // [a, b] gives [a, b, c, d].
        mDataList.addAll(0, list);
        notifyDataSetChanged();
    }

    public void setOnClickedListener(OnClickedListenerWrapper wrapper) {
        // One wrapper is shared by all delegates, so a page handles clicks from every row type in
        // one place.
        for (BaseMsgAdapter delegate : mDelegates) {
            delegate.setOnClickedListenerWrapper(wrapper);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ConversationMsg msg = mDataList.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            // Tried in list order; the first delegate that accepts the message and position gives
            // the type.
            if (mDelegates.get(i).isForViewType(msg, position)) {
                return i;
            }
        }
        // A type no delegate draws (the server may send others) is shown as plain agent text.
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a delegate index from getItemViewType, so it always lies inside mDelegates.
        int layoutId = mDelegates.get(viewType).getItemViewLayoutId();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Runs the same search again, so the binding delegate is the one whose layout was
        // inflated.
        mDelegates.get(getItemViewType(position)).convert(holder, mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Row click callbacks; every method is empty, so a page overrides only the ones it handles.
     */
    public static class OnClickedListenerWrapper {

        public void onRetrySendingMessage(int position, ConversationMsg msg) {
        }

        public void onUrlClicked(String url) {
        }

        public void onFormUrlClicked(long timeStamp, String url) {
        }

        public void onFaqHelpfulClicked(boolean isHelpful, ElvaBotMsg botMsg) {
        }

        public void onFaqFeedbackClicked(ElvaBotMsg botMsg) {
        }

        public void onActionClicked(String action) {
        }

        public void onFaqClicked(ElvaBotMsg botMsg) {
        }

        public void onOrderInfoClicked(BotOrderInfo orderInfo) {
        }
    }
}
