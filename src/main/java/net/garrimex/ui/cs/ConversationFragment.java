/*
 * Runs a customer-support chat screen that sends text, image and video messages and shows each
 * one's delivery status in the message list. A new message gets status 1001, and updateMsgStatus
 * sets 1003 on success or 1002 on failure. Each send also posts a delayed handler message keyed
 * from its timestamp; updateMsgStatus cancels it, and if it fires first handleMsg marks the
 * message failed. On MQTT login, messages not yet confirmed are merged into the history, and those
 * still at 1001 are sent again. Pull-to-refresh loads older pages, and when the ticket ends the
 * input bar is replaced by a rating panel.
 */
package net.garrimex.ui.cs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.ConfigValues;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.monitor.NetworkMonitor;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.luban.Luban;
import net.garrimex.core.util.luban.OnCompressListener;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.core.util.permission.IPermissionCallback;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.PrepareMessageTimeStampEvent;
import net.garrimex.data.logic.ConversationPresenter;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.helper.AttachmentPicker;
import net.garrimex.ui.helper.AttachmentPickerFile;
import net.garrimex.ui.helper.BitmapHelper;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.EvaluateHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.ui.widget.GarriMexSwipeRefreshLayout;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.SpUtil;
import net.garrimex.utils.ToastUtil;

import org.json.JSONArray;

/**
 * The conversation page, rendered according to {@link ConversationPresenter}
 */
public class ConversationFragment extends BaseCSFragment<ConversationPresenter> implements AttachmentPicker.AttachmentPickerListener {

    private LinearLayout llInput;
    private LinearLayout llRate;
    private GarriMexSwipeRefreshLayout mRefreshLayout;
    /**
     * True only when the "support_mode" argument equals ConfigValues.INTENT_HUMAN_SUPPORT; it
     * decides whether a network change reconnects MQTT and whether onDestroy logs out.
     */
    private boolean isModeConversation;
    /**
     * Set by hideInputAfterConversationFinished and not cleared in this class; while true, retries
     * and picked attachments are refused.
     */
    private boolean isTicketAlreadyFinished;

    /**
     * Next history page to request. It starts at 1, goes up by one for each non-null page
     * returned, and is reset to 1 on MQTT login.
     */
    private int mCurrentPage = 1;

    /**
     * Text messages get a 20 second window for a confirmation before they are marked failed.
     */
    private void chatWithSupportWithTimeout(long timestamp, String inputContent) {
        mPresenter.chatWithSupport(timestamp, inputContent);
        sendDelayTimeoutMsg(timestamp, 20L);
    }

    /**
     * Collects every message whose status is not 1003, so both pending (1001) and failed (1002)
     * ones are included. It walks backwards and inserts at index 0, so the result keeps the
     * adapter's order.
     */
    private List<ConversationMsg> getUnconfirmedMessages() {
        List<ConversationMsg> list = new ArrayList<>();
        for (int i = mAdapter.getDataList().size() - 1; i >= 0; i--) {
            ConversationMsg conversationMsg = mAdapter.getDataList().get(i);
            if (conversationMsg.getMsgStatus() != 1003) {
                list.add(0, conversationMsg);
            }
        }
        return list;
    }

    /**
     * Keeps the digits from index length/5*2 onward. For a 13-digit millisecond timestamp that is
     * index 4, so 1234567890123 gives 567890123. Nine digits always fit in an int, and two
     * timestamps that end in the same nine digits share one handler key.
     */
    private int getMessageWhatFromTimeStamp(String timeStamp) {
        return Integer.parseInt(timeStamp.substring(timeStamp.length() / 5 * 2));
    }

    public static ConversationFragment newInstance(Bundle bundle) {
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Mark a message as unsent by sending a delayed msg in case of no response from network
     *
     * @param timeStamp   a unique id of message
     * @param timeoutTime in seconds
     */
    private void sendDelayTimeoutMsg(long timeStamp, long timeoutTime) {
        // The timestamp is stored boxed in obj so handleMsg can find the message, and the derived
        // int in what lets updateMsgStatus cancel exactly this timer with removeMessages.
        Message message = Message.obtain();
        message.obj = timeStamp;
        message.what = getMessageWhatFromTimeStamp(String.valueOf(timeStamp));
        // Use what to get the message for convenience
        mHandler.sendMessageDelayed(message, timeoutTime * 1000);
    }

    /**
     * Compresses the picked image before it is added to the list. Whether compression succeeds or
     * fails, the same upload path runs, with the compressed file or the original.
     */
    private void uploadImage(final String filePath) {
        Luban.with(getContext()).load(filePath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadAfterCompress(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadAfterCompress(new File(filePath));
                    }

                    private void uploadAfterCompress(File file) {
                        // Type 6 is an image and 1001 is the initial status. The content is the
                        // path of the file actually uploaded, which a later retry compresses
                        // again.
                        ConversationMsg conversationMsg = new ConversationMsg(6, 1001);
                        conversationMsg.setImageSize(BitmapHelper.computeSize(file.getPath()));
                        conversationMsg.setMsgContent(file.getPath());
                        updateChatList(conversationMsg);
                        mPresenter.uploadImage(file, conversationMsg.getTimeStamp());
                        // Images get a 50 second timeout.
                        sendDelayTimeoutMsg(conversationMsg.getTimeStamp(), 50L);
                    }
                }).launch();
    }

    /**
     * The list entry and upload wait for MediaUtils' callback. The File it passes is not read
     * here: both the message content and the upload use the original video path.
     */
    private void uploadVideo(final String filePath) {
        MediaUtils.getImageForVideo(filePath, new MediaUtils.OnLoadVideoImageListener() {

            @Override
            public void onLoadImage(File file) {
                // Type 7 is a video. Videos get the longest timeout, 150 seconds, before being
                // marked failed.
                ConversationMsg conversationMsg = new ConversationMsg(7, 1001);
                conversationMsg.setMsgContent(filePath);
                updateChatList(conversationMsg);
                mPresenter.uploadVideo(new File(filePath), conversationMsg.getTimeStamp());
                sendDelayTimeoutMsg(conversationMsg.getTimeStamp(), 150L);
            }
        });
    }

    @Override
    protected void getBundleAfterDataPrepared(Bundle bundle) {
        // Bundle.getInt returns 0 when "support_mode" is absent, so conversation mode is then on
        // only if INTENT_HUMAN_SUPPORT is 0.
        int supportMode = bundle.getInt("support_mode");
        isModeConversation = ConfigValues.INTENT_HUMAN_SUPPORT == supportMode;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_conversation");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_conversation_root");
    }

    @Override
    protected void handleMsg(Message msg) {
        // Reached only when a send timer expires, because updateMsgStatus removes the timer once a
        // result arrives.
        long timeStamp = (long) (msg.obj);
        // no response in time, mark the message as unsent
        updateMsgStatus(false, timeStamp);
    }

    /**
     * Sets the finished flag at once, so retries and picks stop immediately. The visibility swap
     * is posted to the input view's queue rather than done inline, and the soft keyboard is
     * closed.
     */
    public void hideInputAfterConversationFinished() {
        isTicketAlreadyFinished = true;
        llInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                llInput.setVisibility(View.GONE);
                llRate.setVisibility(View.VISIBLE);
            }
        }, 0);
        SoftInputUtil.hideSoftInput(getContext(), llInput);
    }

    @Override
    protected void initEventAndData(View rootView) {
        super.initEventAndData(rootView);
        llInput = (LinearLayout) get("garrimex_ll_input");
        llRate = (LinearLayout) get("garrimex_ll_rate");
        mRefreshLayout = (GarriMexSwipeRefreshLayout) get("garrimex_refresh_layout");
        // Restores any draft saved by onDestroy through saveInputDraftIfNeeded.
        etInput.setText(mPresenter.getInputDraft());
        TextView tvInviteRate = (TextView) get("garrimex_tv_invite_rate");
        tvInviteRate.setText(ResResolver.getString("garrimex_rate_request"));
        AppCompatButton btnRate = (AppCompatButton) get("garrimex_btn_go_rate");
        btnRate.setText(ResResolver.getString("garrimex_rate_button"));
        mAdapter.setOnClickedListener(new MessageListAdapter.OnClickedListenerWrapper() {

            @Override
            public void onRetrySendingMessage(int position, ConversationMsg cMsg) {
                // A retry needs both a usable network and a connected MQTT client. Either one
                // missing shows the no-connection toast.
                if (!mPresenter.isNetworkAvailable() || !MqttConfig.getInstance().isConnected()) {
                    ToastUtil.makeRawToast(getContext(), ResResolver.getString("garrimex_network_no_connect"));
                    return;
                }
                if (isTicketAlreadyFinished) {
                    ToastUtil.makeRawToast(getContext(), ResResolver.getString("garrimex_ticket_closed"));
                    return;
                }
                {
                    // The failed entry is removed first, so a retried message appears once, as a
                    // fresh entry at the bottom.
                    mAdapter.remove(position);
                    mAdapter.notifyItemChanged(position);
                    if (cMsg.getMsgType() == 2) {
                        // A retried text gets a new timestamp, which gives it a new sort position,
                        // a new handler key and a new 20 second timer. Images and videos get
                        // theirs when their upload helpers build a new message from the stored
                        // path.
                        cMsg.setTimeStamp(System.currentTimeMillis());
                        // add a new msg
                        updateChatList(cMsg);
                        chatWithSupportWithTimeout(cMsg.getTimeStamp(), cMsg.getMsgContent());
                    }
                    if (cMsg.getMsgType() == 6) {
                        uploadImage(cMsg.getMsgContent());
                    }
                    if (cMsg.getMsgType() == 7) {
                        uploadVideo(cMsg.getMsgContent());
                    }
                }
            }

            @Override
            public void onUrlClicked(String url) {
                // Links open only when validateNetwork passes; the URL travels to the page-hopping
                // handler under "intent_url" with code 1009.
                if (mPresenter.validateNetwork()) {
                    Bundle data = new Bundle();
                    data.putString("intent_url", url);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, data));
                }
            }


        });
        // The same constant decides whether pull-to-refresh works at all and whether a listener is
        // attached.
        mRefreshLayout.setEnabled(Const.TOGGLE_GET_LAST_CONVERSATION);
        mRefreshLayout.setColorSchemeResources(ResResolver.getColorId("garrimex_color_main"));
        if (Const.TOGGLE_GET_LAST_CONVERSATION) {
            mRefreshLayout.setOnRefreshListener(new GarriMexSwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mPresenter.getLastConversation(mCurrentPage);
                }
            });
        }
        get("garrimex_iv_attach").setVisibility(View.VISIBLE);
        SkinHelper.updateIcon(SkinHelper.SKIN_UPLOAD_MEDIA, get("garrimex_iv_attach"));
        get("garrimex_iv_attach").setOnClickListener(this);
        get("garrimex_btn_go_rate").setOnClickListener(this);
        // Ticket status flags are cleared before connecting, so state from an earlier ticket
        // cannot trigger the rating panel in onMqttLogin.
        ResponseMqttHelper.resetTicketStatusFlags();
        mPresenter.prepareMqttConnection(mqttCallback);
    }

    /**
     * Request code 1000 matches the one set on GarriMexPermissions in onClick, which ties the
     * permission result to this method.
     */
    @Permission(requestCode = 1000)
    public void launchPicker(Permission.Result result, final IPermissionCallback callback) {
        String msg;
        String btnText;
        View.OnClickListener onClickListener;
        // GRANTED and NONE open the picker, which offers images and videos: what the user picks,
        // not the permission state, decides how it is sent. RATIONAL and GO_SETTING share the
        // snackbar-with-action at the end. DENIED shows a snackbar with no action.
        switch (result) {
            case GRANTED:
            case NONE:
                AttachmentPicker.getInstance().setPickerHost(this).launchImagePicker(true);
                return;

            case RATIONAL:
                msg = ResResolver.getString("garrimex_permission_denied");
                btnText = ResResolver.getString("garrimex_yes");
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPermissionRational();
                    }
                };
                break;
            case DENIED:
                msg = ResResolver.getString("garrimex_permission_denied");
                ToastUtil.showRawSnackBar(getActivity(), msg, 0);
                return;

            case GO_SETTING:
                msg = ResResolver.getString("garrimex_permission_ignored");
                btnText = ResResolver.getString("garrimex_permission_settings");
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPermissionIgnored();
                    }
                };
                break;

            default:
                return;
        }
        // Reached only from RATIONAL and GO_SETTING, the two cases that assign msg, btnText and
        // onClickListener.
        ToastUtil.showRawSnackBar(getActivity(), msg, btnText, 0, onClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are dropped, so the picker is called back only
        // for real selections.
        if (data != null && resultCode == Activity.RESULT_OK) {
            AttachmentPicker.getInstance().onAttachmentPickRequestResult(requestCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            if (mPresenter.validateNetwork()) {
                StatisticHelper.whenSendButtonClicked();
                // Input is trimmed, and the draft is cleared before sending, so a later onDestroy
                // does not restore text that was already sent.
                String inputContent = etInput.getText().toString().trim();
                mPresenter.clearInputDraft();
                ConversationMsg cMsg = ConversationHelper.getUserTextMsg(false, inputContent);
                updateChatList(cMsg);
                chatWithSupportWithTimeout(cMsg.getTimeStamp(), inputContent);
            }
        }
        if (v.getId() == ResResolver.getViewId("garrimex_iv_attach")) {
            if (mPresenter.validateNetwork()) {
                GarriMexPermissions permissions = GarriMexPermissions.getInstance().setHost(ConversationFragment.this).setRequestCode(1000);
                // READ_EXTERNAL_STORAGE exists only from API 16, and the manifest holds it up to API
                // 32 (the picker needs none). Elsewhere an empty permission is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    permissions.setRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE).request();
                } else {
                    permissions.setRequestPermission("").request();
                }
            }
        }
        if (v.getId() == ResResolver.getViewId("garrimex_btn_go_rate")) {
            EvaluateHelper.getInstance().showRateSupport(getContext(), new EvaluateHelper.OnConfirmEvaluateListener() {
                @Override
                public boolean onConfirmEvaluate(int star, String comment, JSONArray selectedSuggestions) {
                    // Unlike the retry check, the rating is refused only when the network check
                    // and the MQTT connection both fail.
                    if (!mPresenter.isNetworkAvailable() && !MqttConfig.getInstance().isConnected()) {
                        ToastUtil.makeRawToast(getContext(), ResResolver.getString("garrimex_network_no_connect"));
                        return false;
                    }
                    // After a rating is accepted, the bottom input is hidden and the user ID in
                    // preferences is set to 0. The ticket flags are reset, and pull-to-refresh is
                    // turned off, so no more history is loaded for this ticket.
                    bottomLayout.setVisibility(View.GONE);
                    mPresenter.evaluateSupport(star, comment, selectedSuggestions);
                    SpUtil.getInstance().put(UserProfile.USER_ID, 0);
                    ResponseMqttHelper.resetTicketStatusFlags();
                    mRefreshLayout.setEnabled(false);

                    return true;
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Both are checked because they come from the base class and may not be set. The draft is
        // saved trimmed, and MQTT is logged out only for human support.
        if (mPresenter != null && mAdapter != null) {
            mPresenter.saveInputDraftIfNeeded(etInput.getText().toString().trim());
            // turn off subscription if any
            if (isOperateHuman || isModeConversation)
                mPresenter.logoutMqtt(true);
        }
        super.onDestroy();
    }

    @Override
    public void onEventComing(PrepareMessageTimeStampEvent event) {
        super.onEventComing(event);
        // After the base class handles the timestamp event, the cached unread count is updated
        // with false; withdrawMsg passes true instead.
        mPresenter.updateCachedUnreadMessageCount(false);
    }

    public void onFormSubmitted(String formContent) {
        // Form messages are added to the adapter and the list jumps to the newest item.
        mAdapter.update(ConversationHelper.getUserFormMsgList(formContent), false);
        rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    public void onLastConversationRetrieved(List<ConversationMsg> list) {
        // The spinner stops whether or not data came back. A null list leaves mCurrentPage
        // unchanged, so the next pull asks for the same page again.
        mRefreshLayout.setRefreshing(false);
        if (list != null) {
            mCurrentPage++;
            mAdapter.insertHistoryConversation(list);

            RecyclerView.LayoutManager layoutManager = rvMsgList.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // History is inserted at the top, so the scroll target moves by the number of
                // added rows. With last visible position 4 and 10 new items it scrolls to 13, then
                // shifts up 100 pixels to show part of the older messages.
                rvMsgList.scrollToPosition(lastVisiblePosition + list.size() - 1);
                rvMsgList.smoothScrollBy(0, -100);
            }
        }
    }

    @Override
    public void onMqttLogin(List<ConversationMsg> previousMessages) {
        // Runs only if the list already has messages, since those are the only ones that can be
        // unconfirmed.
        if (mAdapter.getItemCount() > 0) {
            List<ConversationMsg> unconfirmedList = getUnconfirmedMessages();
            // Resend the messages which were not sent before the connection was established
            if (!ListUtil.isListEmpty(unconfirmedList)) {
                // Unconfirmed messages are added to the incoming history, so they stay visible
                // after the base class renders previousMessages. Sorting by ascending timestamp
                // places them among the server messages.
                previousMessages.addAll(unconfirmedList);
                // Sort again to place the temp and gathered message to the proper position
                Collections.sort(previousMessages, new Comparator<ConversationMsg>() {
                    @Override
                    public int compare(ConversationMsg o1, ConversationMsg o2) {
                        return Long.valueOf(o1.getTimeStamp()).compareTo(o2.getTimeStamp());
                    }
                });
                for (ConversationMsg cMsg : unconfirmedList) {
                    // Only messages still at 1001 are sent again. Failed ones (1002) stay in the
                    // list for a manual retry.
                    if (cMsg.getMsgStatus() == 1001) {
                        if (cMsg.getMsgType() == 6) {
                            // Uploads resumed here get no new timeout, while resent text gets a
                            // fresh 20 second timer through chatWithSupportWithTimeout.
                            mPresenter.uploadImage(new File(cMsg.getMsgContent()), cMsg.getTimeStamp());
                        } else if (cMsg.getMsgType() == 7) {
                            mPresenter.uploadVideo(new File(cMsg.getMsgContent()), cMsg.getTimeStamp());
                        } else {
                            chatWithSupportWithTimeout(cMsg.getTimeStamp(), cMsg.getMsgContent());
                        }
                    }
                }
            }
        }
        mCurrentPage = 1;
        super.onMqttLogin(previousMessages);
        // The rating panel is applied only while the fragment is visible and the ticket is waiting
        // for a rating.
        if (isVisible()) {
            if (ResponseMqttHelper.isTicketWaitForRating()) {
                hideInputAfterConversationFinished();

            }
        }
    }

    @Override
    @NetworkMonitor
    public void onNetworkStateChanged(NetworkState state) {
        // Losing all connectivity is reported to the MQTT callback as a failure with no exception.
        // Any other state reconnects, but only in human conversation mode.
        if (state == NetworkState.NONE) {
            mqttCallback.onMqttFailure(null);
        } else if (isModeConversation) {
            mPresenter.prepareMqttConnection(mqttCallback);
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onPickFailure(int errorCode, Long maxSize) {
        String errorMessage = "";
        switch (errorCode) {

            case AttachmentPicker.INVALID_URI:
                ToastUtil.makeRawToast(getContext(), "Failed to get specific resource");
                return;
            case AttachmentPicker.ATTACHMENT_FILE_SIZE_LIMIT_EXCEEDED:
                errorMessage = ResResolver.getString("garrimex_media_upload_err_size");
                try {
                    // maxSize is in bytes and is shown as whole megabytes by integer division, so
                    // 10485760 becomes "10". If formatting throws, the raw string plus "< 10M" is
                    // shown instead.
                    errorMessage = String.format(errorMessage, String.valueOf(maxSize / 1024 / 1024));
                    ToastUtil.makeRawToast(getContext(), errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.makeRawToast(getContext(), String.valueOf(errorMessage) + ", < " + maxSize / 1024 / 1024 + "M");
                }

                break;
            default:
                return;
        }
    }

    @Override
    public void onPickSuccess(AttachmentPickerFile file, Bundle conversationInfo) {
        // Picks that arrive after the ticket has finished are ignored.
        if (isTicketAlreadyFinished) {
            return;
        }
        String filePath = file.filePath;
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.makeText(getContext(), "Failed to get file path.", false);
            return;
        }
        // The path must be absolute (start with "/") and end in an extension that is all lower or
        // all upper case. For example, "/sdcard/a.JPG" is sent as an image, while "/sdcard/a.Jpg"
        // matches neither pattern and nothing is sent.
        final Pattern pattern = Pattern.compile("^/.+\\.(png|jpg|jpeg|PNG|JPG|JPEG)$");
        final Matcher matcher = pattern.matcher(filePath);
        if (matcher.matches()) {
            uploadImage(filePath);
        }

        // Only mp4 files in lower or upper case go to uploadVideo; other video formats are ignored
        // without a message.
        final Pattern videopattern = Pattern.compile("^/.+\\.(mp4|MP4)$");
        final Matcher videomatcher = videopattern.matcher(filePath);
        if (videomatcher.matches()) {
            uploadVideo(filePath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request counts as granted only when there is exactly one result and it is
        // PERMISSION_GRANTED.
        GarriMexPermissions.getInstance().onRequestPermissionsResult(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When MQTT is down for human support, it reconnects. Otherwise a pending form submission
        // flag is cleared and the list scrolls to the newest item.
        if (!MqttConfig.getInstance().isConnected() && isOperateHuman) {
            mPresenter.prepareMqttConnection(mqttCallback);
        } else {
            if (ResponseMqttHelper.isFormSubmitted()) {
                ResponseMqttHelper.setFormSubmitStatus(false);
                rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Change msg send status of a message on UI
     *
     * @param success   whether this msg is sent successfully
     * @param timeStamp a unique id of ConversationMsg
     */
    public void updateMsgStatus(boolean success, long timeStamp) {
        // The timeout is cancelled first, so a timer cannot later turn a confirmed message back
        // into failed. When handleMsg is the caller, the timer has already fired and this removal
        // does nothing.
        mHandler.removeMessages(getMessageWhatFromTimeStamp(String.valueOf(timeStamp)));
        // The search starts from the end because recent sends sit at the bottom. It stops at the
        // first match, so only one message per timestamp is updated.
        for (int i = mAdapter.getDataList().size() - 1; i >= 0; i--) {
            ConversationMsg cMsg = mAdapter.getDataList().get(i);
            if (cMsg.getTimeStamp() == timeStamp) {
                cMsg.setMsgStatus(success ? 1003 : 1002);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Remove an msg from chat list
     *
     * @param timeStamp a unique id of ConversationMsg
     */
    public void withdrawMsg(long timeStamp) {
        // Removes only the newest message with the given timestamp and refreshes the whole list.
        // The cached unread count is then updated with true.
        for (int i = mAdapter.getDataList().size() - 1; i >= 0; i--) {
            ConversationMsg cMsg = mAdapter.getDataList().get(i);
            if (cMsg.getTimeStamp() == timeStamp) {
                mAdapter.getDataList().remove(i);
                mAdapter.notifyDataSetChanged();
                mPresenter.updateCachedUnreadMessageCount(true);
                break;
            }
        }
    }


}
