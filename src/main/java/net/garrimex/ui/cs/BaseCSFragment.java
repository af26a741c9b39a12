/*
 * Shared base of the chat pages. onCreate creates the presenter and registers with the event bus
 * and the network receiver, and onDestroy undoes both and drops pending handler messages.
 * onCreateView inflates the subclass layout. onViewCreated reads the page flags from the
 * arguments, binds the views, then hands the arguments to the subclass. Views are looked up by
 * resource name through get, which resolves against the root kept from onCreateView. The send
 * button delegates to the page's onClick, and updateChatList and onMqttLogin feed the same adapter
 * and scroll to its end.
 */
package net.garrimex.ui.cs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IView;
import net.garrimex.core.net.monitor.NetworkMonitor;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.monitor.NetworkStateReceiver;
import net.garrimex.core.net.mqtt.IMqttCallback;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PrepareMessageTimeStampEvent;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.adapter.TextWatcherAdapter;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.TLog;

/**
 * Base of the chat pages (bot and agent). It creates the presenter P, and holds the message list,
 * the input box with its send button, the MQTT callback and a main-thread handler that passes
 * messages to handleMsg. It listens to the event bus and to network changes while it exists.
 * <p>
 * Arguments read here: "HUMAN_embedded_in_operation" (present only when the page is the chat page
 * of the operation tabs: true for the agent page, false for the bot page) and
 * "always_show_support_in_elva" (the bot page always offers the contact-support action).
 */
public abstract class BaseCSFragment<P> extends Fragment implements View.OnClickListener, IView {

    protected P mPresenter;
    protected MessageListAdapter mAdapter;
    protected EditText etInput;
    protected RecyclerView rvMsgList;
    protected View bottomLayout;
    protected boolean isOperateHuman;
    protected boolean isOperateBot;
    protected boolean isAlwaysShowSupportInElva;

    /**
     * Bound to the main looper, so handleMsg runs on the UI thread whichever thread sends the
     * message; messages still queued when the page is destroyed are removed in onDestroy.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    /**
     * Handed to the presenter's prepareMqttConnection. The presenter logs in and delivers the
     * messages itself; a failure (also reported by the page when the network goes) is logged here.
     */
    protected final IMqttCallback mqttCallback = new IMqttCallback() {
        @Override
        public void onMqttConnected() {
        }

        @Override
        public void onMqttReceived(String topic, String message) {
        }

        @Override
        public void onMqttFailure(Throwable cause) {
            TLog.e("mqtt connection failed: " + cause);
        }
    };

    private View mRootView;
    private View btnSend;

    protected abstract int getLayout();

    /**
     * The view that covers the page content.
     */
    protected abstract int getLoadingTargetViewId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so subclasses can use mPresenter from
        // initEventAndData onward.
        mPresenter = AbsPresenter.createFor(this);
        // Registration here pairs with unregistration in onDestroy. Bus events can arrive before
        // onViewCreated has built mAdapter, which is why onEventComing checks it for null.
        EventBus.getDefault().register(this);
        NetworkStateReceiver.getInstance().register(requireContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in mRootView because get resolves every view id against it.
        mRootView = inflater.inflate(getLayout(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments behave as an empty bundle, so all three flags come out false.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        // The key exists only for the chat page of the operation tabs, and tells which page it is.
        boolean isInOperation = bundle.containsKey("HUMAN_embedded_in_operation");
        // Example: the key present with true gives isOperateHuman true and isOperateBot false. The
        // key absent gives both false, which containsKey guarantees even for the bot flag, whose
        // negation would otherwise be true.
        isOperateHuman = isInOperation && bundle.getBoolean("HUMAN_embedded_in_operation");
        isOperateBot = isInOperation && !bundle.getBoolean("HUMAN_embedded_in_operation");
        isAlwaysShowSupportInElva = bundle.getBoolean("always_show_support_in_elva");
        // Views are bound before the subclass sees the arguments, so getBundleAfterDataPrepared
        // may use them.
        initEventAndData(view);
        getBundleAfterDataPrepared(bundle);
    }

    /**
     * Binds the message list, the input box, the send button and the bottom area.
     */
    protected void initEventAndData(View rootView) {
        rvMsgList = (RecyclerView) get("garrimex_rv_msg_list");
        rvMsgList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MessageListAdapter(getContext());
        rvMsgList.setAdapter(mAdapter);
        // The chat background is chosen once, from the orientation at the time the views are
        // bound.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        SkinHelper.updateBackground(isLandscape ? SkinHelper.SKIN_CHAT_BACKGROUND_LANDSCAPE
                : SkinHelper.SKIN_CHAT_BACKGROUND_PORTRAIT, rvMsgList);

        bottomLayout = get("garrimex_ll_bottom");
        SkinHelper.updateBackground(SkinHelper.SKIN_CHAT_BOTTOM_AREA, bottomLayout);
        etInput = (EditText) get("garrimex_et_input");
        etInput.setHint(ResResolver.getString("garrimex_chat_hint"));
        btnSend = get("garrimex_btn_send");
        // Send is enabled only while the input holds more than whitespace.
        btnSend.setEnabled(false);
        etInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: "  " trims to empty and keeps the button disabled, while " a" enables
                // it. onTextChange runs after the button state is set, so subclasses see the
                // updated state.
                btnSend.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                onTextChange(s);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is emptied only when the page actually added the message to the list.
                int countBefore = mAdapter.getItemCount();
                BaseCSFragment.this.onClick(v);
                // Comparing item counts rather than the text means that when the page's onClick
                // adds nothing, what the user typed stays in the box.
                if (mAdapter.getItemCount() > countBefore) {
                    etInput.setText("");
                }
            }
        });
    }

    /**
     * Called with the arguments after the views are bound.
     */
    protected void getBundleAfterDataPrepared(Bundle bundle) {
    }

    protected void handleMsg(Message msg) {
    }

    /**
     * Called after every change of the input text.
     */
    protected void onTextChange(CharSequence text) {
    }

    public boolean isNetCheckingInProgress() {
        return false;
    }

    public void updateNetCheckingStatus(boolean show) {
    }

    /**
     * Appends one message and scrolls to it.
     */
    public void updateChatList(ConversationMsg msg) {
        mAdapter.update(Collections.singletonList(msg), false);
        // The scroll follows the update, so the new last row, at getItemCount() - 1, is in view.
        rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * After the MQTT login the list shows exactly the given messages.
     */
    public void onMqttLogin(List<ConversationMsg> msgList) {
        // Passing true here replaces the list, whereas updateChatList passes false to add one
        // message.
        mAdapter.update(msgList, true);
        rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * Called on connectivity changes, for overrides too.
     */
    @NetworkMonitor
    public void onNetworkStateChanged(NetworkState state) {
    }

    /**
     * The message times are redrawn.
     */
    public void onEventComing(PrepareMessageTimeStampEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected View get(String idName) {
        // Names are turned into ids at run time by ResResolver. A call before onCreateView throws,
        // because mRootView is still null.
        return mRootView.findViewById(ResResolver.getViewId(idName));
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped first, so no handleMsg runs after the page is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        NetworkStateReceiver.getInstance().unregister(this);
        super.onDestroy();
    }
}
