/*
 * Runs the bot chat page. Text the user sends, from the send button, a tapped FAQ hint or a
 * message action, is added to the chat list at once and handed to handleMsg through mHandler.
 * handleMsg shows a local reply from ConversationHelper or asks the presenter for an answer. While
 * the user types, matching FAQ hints are looked up off the UI thread and shown in a list above the
 * input. Taps inside the message list go to the presenter, the EventBus, dialogs or a bottom
 * sheet. The MQTT connection is prepared when the view is set up, on resume for the operate bot
 * and on network changes, and onDestroy logs it out. A network-check overlay with a spinning icon
 * is shown while a check runs, and pressing back during it asks for confirmation.
 */
package net.garrimex.ui.cs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.core.net.monitor.NetworkMonitor;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.concurrent.ApiExecutor;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.localize.FaqHelper;
import net.garrimex.data.logic.ElvaBotPresenter;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.adapter.FaqAlertAdapter;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.adapter.TextWatcherAdapter;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.LogoutMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.SendingBillHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.TLog;
import net.garrimex.utils.ToastUtil;

public class ElvaBotFragment extends BaseCSFragment<ElvaBotPresenter> {

    /**
     * The visibility of this overlay is what isNetCheckingInProgress reports, so showing and
     * hiding it also decides whether back navigation is intercepted.
     */
    private LinearLayout llChecking;
    private AppCompatImageView ivChecking;
    /**
     * Holds the latest rotation animator, so it can be cancelled before a new one starts, when the
     * check ends and in onDestroy.
     */
    private ObjectAnimator checkingAnimator;
    /**
     * Shown only while the trimmed input is not blank and at least one FAQ matches it.
     */
    private RecyclerView rvFaqHintList;
    private FaqAlertAdapter mFaqAlertAdapter;

    /**
     * The config bundle becomes the fragment's arguments, which Android keeps when it recreates
     * the fragment.
     */
    public static ElvaBotFragment newInstance(Bundle config) {
        ElvaBotFragment elvaBotFragment = new ElvaBotFragment();
        elvaBotFragment.setArguments(config);

        return elvaBotFragment;
    }

    /**
     * Opens a dialog for free-text feedback on a bot FAQ answer. On confirm it sends the text to
     * the presenter, closes the dialog and keyboard, and marks the matching message with status
     * 400 through updateFAQFeedback, keyed by the message's timestamp.
     */
    private void showAdviceAlert(final ElvaBotMsg botMsg) {
        final AlertDialog feedbackDialog = new AlertDialog.Builder(getContext())
                .setContentView(ResResolver.getLayoutId("garrimex_dia_advice"))
                .setCanceledOnTouchOutside(true)
                .setWidthByDevice()
                .create();
        final EditText etFeedback = (EditText) feedbackDialog.getView(ResResolver.getViewId("garrimex_et_feedback"));
        TextView tvTitle = (TextView) feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_title"));
        TextView tvCancel = (TextView) feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        final TextView tvConfirm = (TextView) feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));
        etFeedback.setHint(ResResolver.getString("garrimex_chat_hint"));
        tvTitle.setText(ResResolver.getString("garrimex_faq_feedback"));
        tvCancel.setText(ResResolver.getString("garrimex_no"));
        tvConfirm.setText(ResResolver.getString("garrimex_yes"));
        etFeedback.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: for example "  " trims to "" and leaves
                // confirm disabled and dimmed to alpha 0.5.
                tvConfirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                tvConfirm.setAlpha(TextUtils.isEmpty(s.toString().trim()) ? 0.5f : 1.0f);
            }
        });
        feedbackDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
            }
        });
        feedbackDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here because the watcher only runs after a text change, so confirm
                // is not disabled before the first keystroke.
                if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
                    ToastUtil.makeRawToast(getContext(), ResResolver.getString("garrimex_faq_feedback"));
                    return;
                }
                mPresenter.postFeedbackOnFaq(botMsg, etFeedback.getText().toString().trim());
                feedbackDialog.dismiss();
                SoftInputUtil.hideSoftInput(getContext(), etFeedback);
                // The long timestamp is turned into a String because updateFAQFeedback compares
                // String.valueOf of each message's timestamp with this value.
                updateFAQFeedback(String.valueOf(botMsg.getTimeStamp()), 400, botMsg.getFaqTicketId());
            }
        });
        feedbackDialog.show();
    }

    /**
     * Asks whether to leave while a network check is running. Confirm hides the overlay before
     * calling the activity's onBackPressed, so a later call to this fragment's onBackPressed
     * returns true instead of opening this dialog again.
     */
    private void showNetworkInterruptDialog() {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog netCheckDialog = new AlertDialog.Builder(getContext())
                .setContentView(ResResolver.getLayoutId("garrimex_dia_interrupt_net_check"))
                .setWidthByDevice()
                .create();

        TextView tvTitle = (TextView) netCheckDialog.getView(ResResolver.getViewId("garrimex_tv_title"));

        TextView tvCancel = (TextView) netCheckDialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        TextView tvConfirm = (TextView) netCheckDialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));
        tvTitle.setText(ResResolver.getString("garrimex_network_check_in_progress"));
        tvCancel.setText(ResResolver.getString("garrimex_no"));
        tvConfirm.setText(ResResolver.getString("garrimex_yes"));

        netCheckDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netCheckDialog.dismiss();
            }
        });
        netCheckDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netCheckDialog.dismiss();
                llChecking.setVisibility(View.GONE);

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // The dialog is shown only for a live activity that is not finishing, since a dialog
        // cannot be shown in a window that is going away. Otherwise the event is only logged.
        if (getActivity() != null && !getActivity().isFinishing()) {
            netCheckDialog.show();
        } else {
            TLog.e("Activity finished when network dialog is about to show.");
        }
    }

    /**
     * The user's bubble appears right away, while the reply is worked out later in handleMsg,
     * which receives the text as message.obj.
     */
    private void whenUserSay(String msgContent) {
        updateChatList(ConversationHelper.getUserTextMsg(true, msgContent));
        Message message = Message.obtain();
        message.obj = msgContent;
        mHandler.sendMessage(message);
    }

    @Override
    public boolean isNetCheckingInProgress() {
        return llChecking.getVisibility() == View.VISIBLE;
    }


    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_elva_root");
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_elva_bot");
    }

    /**
     * Clears and hides the hints when the trimmed input is blank. Otherwise it matches FAQs on the
     * handler executor, using the text as it was at this call, and applies the result back on the
     * UI thread.
     */
    @Override
    protected void onTextChange(CharSequence text) {
        if (TextUtils.isEmpty(text.toString().trim())) {
            rvFaqHintList.setVisibility(View.GONE);
            mFaqAlertAdapter.clear();
            return;
        }
        final ApiExecutor apiExecutor = ApiExecutorFactory.getHandlerExecutor();
        apiExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final List faqList = mPresenter.getMatchedFaqListForAlert(String.valueOf(text));

                apiExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that comes after the input was cleared is dropped.
                        if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
                            return;
                        }
                        // update is given the whole matched list each time, so the shown hints
                        // follow the latest lookup that finishes.
                        rvFaqHintList.setVisibility(faqList.size() > 0 ? View.VISIBLE : View.GONE);
                        mFaqAlertAdapter.update(faqList, true);
                    }
                });
            }
        });
    }

    /**
     * After the base setup, looks up the views by resource name and wires the hint list and
     * message-list callbacks. MQTT connection is prepared last.
     */
    @Override
    protected void initEventAndData(View rootView) {
        super.initEventAndData(rootView);
        StatisticHelper.whenBotVisible();
        llChecking = (LinearLayout) get("garrimex_ll_net_checking");
        ivChecking = (AppCompatImageView) get("garrimex_iv_checking");
        rvFaqHintList = (RecyclerView) get("garrimex_rv_faq_alert");
        rvFaqHintList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFaqAlertAdapter = new FaqAlertAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a hint clears the hint list and sends the hint's text exactly as if the
                // user had typed and sent it.
                mFaqAlertAdapter.clear();
                whenUserSay(((TextView) v).getText().toString());
                StatisticHelper.whenSendButtonClicked();
            }
        });
        rvFaqHintList.setAdapter(mFaqAlertAdapter);
        mAdapter.setOnClickedListener(new MessageListAdapter.OnClickedListenerWrapper() {
            @Override
            public void onFormUrlClicked(long timeStamp, String url) {
                // Reconnects MQTT if it is down. The form page is opened only when the network
                // check passes, using the same hop code 1009 and "intent_url" key as onUrlClicked,
                // and the logout type is then set to "7".
                if (!MqttConfig.getInstance().isConnected()) {
                    mPresenter.prepareMqttConnection(mqttCallback);
                }
                if (mPresenter.validateNetwork()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", url);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                    LogoutMqttHelper.updateType("7");
                    StatisticHelper.whenFormEventHappened(timeStamp, StatisticHelper.FORM_ACTION_CLICKED);
                    syncLogoutTypeToServer();
                }
            }

            @Override
            public void onFaqHelpfulClicked(boolean isHelpful, ElvaBotMsg botMsg) {
                if (mPresenter.validateNetwork()) {
                    mPresenter.markWhetherFaqHelpful(isHelpful, botMsg);
                    // Logout type "1" is recorded for helpful and "2" for not helpful, and only
                    // after the network check passes.
                    LogoutMqttHelper.updateType(isHelpful ? "1" : "2");
                }
            }

            @Override
            public void onFaqFeedbackClicked(ElvaBotMsg botMsg) {
                showAdviceAlert(botMsg);
            }

            @Override
            public void onActionClicked(String action) {
                whenUserSay(action);
            }

            @Override
            public void onFaqClicked(final ElvaBotMsg botMsg) {
                // Requires a usable network, a message and its URL. The domain is corrected first,
                // then the FAQ id is everything after "?id=": for a URL ending in "?id=42",
                // startIndex points at "?" and the substring from startIndex + 4 gives "42".
                // Without "?id=" no lookup is made, but the sheet is still shown.
                if (mPresenter.validateNetwork() && botMsg != null && botMsg.getBotUrl() != null) {
                    final String correctUrl = DomainSupportHelper.correctDomain(botMsg.getBotUrl().getUrlAddress());
                    int startIndex = TextUtils.indexOf(correctUrl, "?id=");
                    if (startIndex != -1) {
                        final String faqContentId = correctUrl.substring(startIndex + "?id=".length());
                        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
                            @Override
                            public void run() {
                                // The lookup runs on the executor and the sheet is shown without
                                // waiting for it. The ids are copied onto botMsg only when an
                                // entity is found.
                                FaqContentEntity faqContentEntity = FaqHelper.INSTANCE.getFaqById(faqContentId);
                                if (faqContentEntity != null) {
                                    botMsg.setFaqMainId(faqContentEntity.getFaqMainId());
                                    botMsg.setFaqContentId(faqContentId);
                                }
                            }
                        });
                    }
                    ElvaFaqBottomSheet faqBottomSheet = new ElvaFaqBottomSheet(ElvaBotFragment.this, botMsg);
                    faqBottomSheet.setOnBotFaqInteractionCallback(new ElvaFaqBottomSheet.OnBotFaqInteractionCallback() {
                        @Override
                        public void onDialogDismissed() {
                            // The whole list is refreshed on dismiss because a rating made in the
                            // sheet can change the status of this message.
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onEvaluatedFaq(boolean evaluateResult) {
                            mPresenter.markWhetherFaqHelpful(evaluateResult, botMsg);
                        }
                    });
                    faqBottomSheet.show(correctUrl);
                }
            }

            @Override
            public void onUrlClicked(String url) {
                if (mPresenter.validateNetwork()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", url);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                }
            }

            @Override
            public void onOrderInfoClicked(BotOrderInfo order) {
                if (mPresenter.validateNetwork()) {
                    SendingBillHelper.getInstance().readyToSelectBill(getContext(), order);
                }
            }
        });
        // Each bot page connects MQTT as soon as its view is set up, so the events come to it. The
        // operate bot connects again in onResume when the connection is lost.
        mPresenter.prepareMqttConnection(mqttCallback);
    }

    /**
     * Every ElvaBotMsg is also passed to the presenter after the base class has added it to the
     * list. Other message types are only added.
     */
    @Override
    public void updateChatList(ConversationMsg msg) {
        super.updateChatList(msg);
        if (msg instanceof ElvaBotMsg) {
            mPresenter.handleBotMsg((ElvaBotMsg) msg);
        }
    }

    /**
     * The operate bot reconnects MQTT here if the connection is lost. Any other bot instead
     * refreshes the support-action status from isAlwaysShowSupportInElva.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isOperateBot) {
            if (!MqttConfig.getInstance().isConnected()) {
                mPresenter.prepareMqttConnection(mqttCallback);
            }
        } else {
            ResponseMqttHelper.updateElvaSupportActionStatus(isAlwaysShowSupportInElva);
        }
    }

    @Override
    public void updateNetCheckingStatus(boolean show) {
        // Showing the overlay restarts the spinner. Hiding it cancels the spinner, which leaves
        // the icon wherever it stopped.
        if (show) {
            ((TextView) get("garrimex_tv_net_checking")).setText(ResResolver.getString("garrimex_network_checking"));
            llChecking.setVisibility(View.VISIBLE);
            // One full turn per second at constant speed, repeated until the check ends or the
            // page is destroyed.
            if (checkingAnimator != null) {
                // Cancelled first so that two animators never rotate the same icon after repeated
                // show calls.
                checkingAnimator.cancel();
            }
            // 0 to 360 degrees over 1000 ms with a linear interpolator gives one even turn per
            // second, and INFINITE repeats it until cancelled.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivChecking, "rotation", new float[]{0.0F, 360.0F});
            objectAnimator.setDuration(1000L);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.start();
            checkingAnimator = objectAnimator;
        } else {
            llChecking.setVisibility(View.GONE);
            if (checkingAnimator != null) {
                checkingAnimator.cancel();
            }
        }
    }

    @Override
    @NetworkMonitor
    public void onNetworkStateChanged(NetworkState networkState) {
        // Losing the network is reported to the MQTT callback as a failure with a null argument.
        // Any other state prepares the connection again.
        if (networkState == NetworkState.NONE) {
            mqttCallback.onMqttFailure(null);
        } else {
            mPresenter.prepareMqttConnection(mqttCallback);
        }
    }

    @Override
    public void onMqttLogin(List<ConversationMsg> msgList) {
        // The page hop with code 1008 is posted only when this page is visible and a ticket is
        // active, after the base class has handled the login messages.
        super.onMqttLogin(msgList);
        if (isVisible() && ResponseMqttHelper.isTicketActive()) {
            EventBus.getDefault().post(new PageHoppingEvent(1008));
        }
    }

    /**
     * The unread flag is always set, but the support-action event is posted only while this page
     * is visible.
     */
    public void markSupportActionUnread() {
        ResponseMqttHelper.setHasUnreadMsg(true);
        if (isVisible()) {
            EventBus.getDefault().post(new SupportActionEvent(1001, 1007));
        }
    }

    /**
     * Scans the whole list and updates every type-5 message whose timestamp, as a string, equals
     * the given one. Each changed row is notified on its own, so duplicates are all updated.
     */
    public void updateFAQFeedback(String timeStamp, int msgStatus, String faqTicketId) {
        for (int i = 0; i < mAdapter.getDataList().size(); i++) {
            ConversationMsg conversationMsg = mAdapter.getDataList().get(i);
            if (conversationMsg.getMsgType() == 5
                    && String.valueOf(conversationMsg.getTimeStamp()).equals(timeStamp)) {
                conversationMsg.setMsgStatus(msgStatus);
                conversationMsg.setFaqTicketId(faqTicketId);
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Same scan as the int version, but the status comes from the helpful flag.
     */
    public void updateFAQFeedback(String timeStamp, boolean isHelpful, String faqTicketId) {
        for (int i = 0; i < mAdapter.getDataList().size(); i++) {
            ConversationMsg conversationMsg = mAdapter.getDataList().get(i);
            if (conversationMsg.getMsgType() == 5
                    && String.valueOf(conversationMsg.getTimeStamp()).equals(timeStamp)) {
                // 200 means helpful and 300 means not helpful. ElvaFaqBottomSheet reads the
                // same codes.
                conversationMsg.setMsgStatus(isHelpful ? 200 : 300);
                conversationMsg.setFaqTicketId(faqTicketId);
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        // getBotReply always answers locally. The question goes to the presenter only when that
        // reply is marked stupid and the network is available. Otherwise, even offline with a
        // stupid reply, the local reply is shown 800 ms later through rvMsgList.
        final String userMsg = (String) msg.obj;
        final ElvaBotMsg botReply = ConversationHelper.getBotReply(userMsg);
        if (botReply.isBotStupid() && mPresenter.isNetworkAvailable()) {
            mPresenter.askForAnswer(userMsg);
        } else {
            rvMsgList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateChatList(botReply);
                }
            }, 800);
        }
    }

    @Override
    public void onClick(View v) {
        // The send button passes the input text as entered, and whenUserSay shows it and queues it
        // for handleMsg.
        if (v.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            StatisticHelper.whenSendButtonClicked();
            whenUserSay(etInput.getText().toString());
        }
    }

    /**
     * Returns false after showing the interrupt dialog while a network check runs, and true
     * otherwise.
     */
    public boolean onBackPressed() {
        if (isNetCheckingInProgress()) {
            showNetworkInterruptDialog();
            return false;
        }
        return true;
    }

    public void syncLogoutTypeToServer() {
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // MQTT is logged out with false and the spinner cancelled before the base class tears
            // down, so neither outlives the page.
            mPresenter.logoutMqtt(false);
        }
        if (checkingAnimator != null) {
            checkingAnimator.cancel();
        }
        super.onDestroy();
    }
}
