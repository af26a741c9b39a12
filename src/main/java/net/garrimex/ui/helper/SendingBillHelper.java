/*
 * Shows a bottom-sheet dialog that lists bills for a bot order and files the checked bill as a new
 * ticket. readyToSelectBill builds the dialog, stores its views in fields, shows it and then calls
 * requestBillList. requestBillList POSTs to the order's own URL and fills the adapter from the
 * response. onClick then reads the adapter's checked bill, posts it and dismisses the dialog. All
 * of this runs on one shared instance, so the fields always describe the dialog built most
 * recently.
 */
package net.garrimex.ui.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.ui.adapter.BillingListAdapter;
import net.garrimex.ui.widget.GarriMexBottomSheetDialog;
import net.garrimex.ui.widget.GarriMexBottomSheetListView;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves as the click listener for both the send text and the close icon, and onClick
 * tells them apart by view id.
 */
public class SendingBillHelper implements View.OnClickListener {


    private GarriMexBottomSheetDialog billSelectDialog;
    private RelativeLayout mEmptyLayout;
    private ProgressBar progressBar;
    private GarriMexBottomSheetListView mBillList;
    private BillingListAdapter mAdapter;
    private TextView mTvSend;
    private ImageView mIvClose;
    /**
     * Kept from the last readyToSelectBill call so that onClick can add the order name as
     * externalName to the ticket.
     */
    private BotOrderInfo botOrderInfo;


    private static SendingBillHelper sInstance;
    /**
     * Created on first use and reused afterwards, so each readyToSelectBill call overwrites the
     * view fields of the same instance.
     */
    public static SendingBillHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SendingBillHelper();
        }
        return sInstance;
    }

    private SendingBillHelper() {

    }

    /**
     * Precondition: readyToSelectBill must already have set every view field and billSelectDialog,
     * because both callbacks use them. If the order has an empty URL, no request is made and the
     * failure message is shown at once.
     */
    private void requestBillList(Context context, BotOrderInfo botOrderInfo) {
        // A response for a dialog that a later call has replaced is dropped.
        final GarriMexBottomSheetDialog dialog = billSelectDialog;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", botOrderInfo.getId());
            jsonObject.put("userId", UserProfile.USER_ID);
            jsonObject.put("serverId", UserProfile.SERVER_ID);
            jsonObject.put("applicationIdentifier", context.getPackageName());
            if (!TextUtils.isEmpty(botOrderInfo.getUrl())) {
                GarriMexRequest.getInstance().requestPostByJson(botOrderInfo.getUrl(), jsonObject, new ReqCallback<String>() {
                    @Override
                    public void onReqSuccess(String response) {
                        if (dialog != billSelectDialog) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject data = new JSONObject(response);
                            // The flag is stored globally and chooses which single button shows:
                            // true shows send and hides close. A missing key reads as false, so
                            // only close is shown.
                            Const.TOGGLE_SHEET_DIALOG_ENABLE_INTERACTION = data.optBoolean("enableInteraction");
                            mTvSend.setVisibility(Const.TOGGLE_SHEET_DIALOG_ENABLE_INTERACTION ? View.VISIBLE : View.GONE);
                            mIvClose.setVisibility(Const.TOGGLE_SHEET_DIALOG_ENABLE_INTERACTION ? View.GONE : View.VISIBLE);
                            // If "list" is missing, optString returns an empty string, the
                            // JSONArray constructor throws, and the catch below shows the
                            // retrieve-failed message.
                            JSONArray array = new JSONArray(data.optString("list"));
                            if (array.length() > 0) {
                                mAdapter.update(array);
                            } else {
                                // A list that parses but is empty counts as "not found", not as a
                                // failure.
                                showEmpty(false);
                            }
                        } catch (Exception e) {
                            showEmpty(true);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code, String source) {
                        if (dialog != billSelectDialog) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        showEmpty(true);
                    }
                });
            } else {
                showEmpty(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides both buttons and shows the empty layout. true selects the retrieve-failed text and
     * false selects the not-found text.
     */
    private void showEmpty(boolean isRetrieveFailed) {
        mTvSend.setVisibility(View.GONE);
        mIvClose.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        TextView tvErrorDesc = mEmptyLayout.findViewById(ResResolver.getViewId("garrimex_tv_error_desc"));
        tvErrorDesc.setText(ResResolver.getString(isRetrieveFailed ? "garrimex_data_retrieve_failed" : "garrimex_data_not_found_msg"));
    }

    @Override
    public void onClick(View view) {
        // All three checks must pass: the send id, the fast-click check and an available network.
        // Otherwise the click does nothing and the dialog stays open.
        if (view.getId() == ResResolver.getViewId("garrimex_tv_send") && FastClickValidator.validate() && AppInfoUtil.validateNetwork(view.getContext())) {
            String message = mAdapter.getCheckedBill();
            // If no bill is checked, no ticket is posted, but the dialog is still dismissed below.
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("userId", UserProfile.USER_ID);
                    json.put("userName", UserProfile.USER_NAME);
                    json.put("serverId", UserProfile.SERVER_ID);
                    json.put("message", message);
                    if (botOrderInfo != null) {
                        json.put("externalName", botOrderInfo.getName());
                    }
                    // The request has no callback, so the dialog closes whatever the result.
                    GarriMexRequest.getInstance().requestPostByJson(API.GENERATE_NEW_TICKET, json, null);
                } catch (Exception e) {
                }
            }
            if (billSelectDialog != null && billSelectDialog.isShowing()) {
                billSelectDialog.dismiss();
            }
        }
        // A separate if: the two ids differ, so at most one branch runs per click.
        if (view.getId() == ResResolver.getViewId("garrimex_iv_close") && FastClickValidator.validate()) {
            if (billSelectDialog != null && billSelectDialog.isShowing()) {
                billSelectDialog.dismiss();
            }
        }
    }

    public void readyToSelectBill(Context context, BotOrderInfo botOrderInfo) {
        this.botOrderInfo = botOrderInfo;
        // Each call makes a new dialog and replaces every field, which is what lets older pending
        // responses see a mismatch in requestBillList and drop themselves.
        billSelectDialog = new GarriMexBottomSheetDialog(context);
        billSelectDialog.setContentView(ResResolver.getLayoutId("garrimex_dia_selecting_bill"));
        mTvSend = billSelectDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_tv_send"));
        mTvSend.setText(ResResolver.getString("garrimex_send"));
        mTvSend.setOnClickListener(this);
        mIvClose = billSelectDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_iv_close"));
        mIvClose.setOnClickListener(this);
        mEmptyLayout = billSelectDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_rl_empty"));
        progressBar = billSelectDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_loading_progress"));
        // Below API 21 the spinner is tinted with a color filter. mutate() keeps the filter from
        // reaching other users of the same drawable state.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable().mutate();
            indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, ResResolver.getColorId("garrimex_color_main")),
                    PorterDuff.Mode.SRC_IN);
            progressBar.setIndeterminateDrawable(indeterminateDrawable);
        }
        // The spinner stays visible until the response or failure callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        mBillList = billSelectDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_lv_bill"));
        mAdapter = new BillingListAdapter(context, mBillList);
        // When the adapter reports a checked order, send becomes enabled and fully opaque.
        mAdapter.setOnOrderCheckedListener(new BillingListAdapter.OnOrderCheckedListener() {
            @Override
            public void onOrderChecked() {
                mTvSend.setEnabled(true);
                mTvSend.setAlpha(1.0f);
            }
        });
        mBillList.setSizeFactor(0.7);
        mBillList.setAdapter(mAdapter);
        mBillList.bindBottomSheetDialog(billSelectDialog.getContentView());
        billSelectDialog.show();
        // Must run after billSelectDialog is assigned, because requestBillList captures it to
        // recognise its own response.
        requestBillList(context, botOrderInfo);
    }

}
