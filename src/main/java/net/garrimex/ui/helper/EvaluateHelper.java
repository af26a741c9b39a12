/*
 * Drives a rating flow made of bottom-sheet dialogs. showRateSupport opens the rating sheet. A
 * negative rating opens a suggestion sheet whose confirm button turns on only once a suggestion is
 * selected or text is typed. A confirmed rating closes the open sheets and shows a thanks sheet.
 * The caller's OnConfirmEvaluateListener decides whether anything closes: only a true return moves
 * the flow on. One process-wide instance holds the current rating and suggestion dialogs and an
 * isShowing flag, which showRateSupport sets and the confirm and dismiss paths clear.
 */
package net.garrimex.ui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import net.garrimex.ui.adapter.EvaluateSuggestAdapter;
import net.garrimex.ui.adapter.TextWatcherAdapter;
import net.garrimex.ui.widget.GarriMexBottomSheetDialog;
import net.garrimex.ui.widget.GarriMexBottomSheetListView;
import net.garrimex.ui.widget.GarriMexEvaluateFinishButton;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;

/**
 * Evaluate dialog
 */
public class EvaluateHelper {

    /**
     * Kept as a field so the suggestion sheet's confirm handler can close it too. Each
     * showRateSupport call replaces it.
     */
    private GarriMexBottomSheetDialog rateSupportDialog;
    /**
     * Each negative rating replaces it. The confirm handler reads this field rather than a local
     * copy.
     */
    private GarriMexBottomSheetDialog suggestDialog;

    /**
     * Set true right after the rating sheet is shown. Set false when the rating or thanks sheet is
     * dismissed, or when a rating is confirmed.
     */
    private boolean isShowing;


    /**
     * Private, so the only instance is the one created by the holder class.
     */
    private EvaluateHelper() {

    }

    public static EvaluateHelper getInstance() {
        return EvaluateHelperHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call. The
     * instance is therefore created lazily and exactly once, without explicit locking.
     */
    private static class EvaluateHelperHolder {
        private static final EvaluateHelper INSTANCE = new EvaluateHelper();
    }

    /**
     * 显示差评后的建议反馈dialog
     *
     * @param context 上下文
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showEvaluateSuggestion(final Context context, final int rate, final OnConfirmEvaluateListener listener) {
        // A new dialog is built for every negative rating, overwriting the previous reference held
        // in the field.
        suggestDialog = new GarriMexBottomSheetDialog(context);
        suggestDialog.setContentView(ResResolver.getLayoutId("garrimex_dia_evaluate_suggestion"));

        TextView tvTitle = suggestDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_tv_title"));
        tvTitle.setText(ResResolver.getString("garrimex_faq_feedback"));

        final GarriMexBottomSheetListView lvSuggest =
                suggestDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_lv_suggest"));

        final EditText etSuggest = suggestDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_et_suggest"));
        etSuggest.setHint(ResResolver.getString("garrimex_rate_additional_feedback_message"));

        final GarriMexEvaluateFinishButton btnConfirm =
                suggestDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_btn_confirm"));
        // On touch down the parent scrolling sheet is told not to intercept, so drags inside the
        // text field reach it. On touch up interception is handed back. Returning false lets the
        // EditText still process the event itself.
        etSuggest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true); // 请求parent不要截断手指的事件
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    v.getParent().requestDisallowInterceptTouchEvent(false); // parent可以截断
                }
                return false;
            }
        });

        suggestDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestDialog.dismiss();
            }
        });

        // The suggestion options come from the stored evaluation entity. getEvaluationEntity never
        // returns null; it substitutes an empty entity when the login reply carried none.
        final EvaluateSuggestAdapter adapter = new EvaluateSuggestAdapter(context, lvSuggest,
                ResponseMqttHelper.getEvaluationEntity().getDetail());
        lvSuggest.setAdapter(adapter);
        lvSuggest.bindBottomSheetDialog(suggestDialog.getContentView());

        // Must run after the adapter is created, because the listeners it installs query the
        // adapter's selection.
        updateButtonEnableStatus(btnConfirm, etSuggest, adapter);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing and both sheets stay open.
                if (listener != null) {
                    // The comment is trimmed, so whitespace-only input reaches the listener as an
                    // empty string.
                    boolean isConfirmed = listener.onConfirmEvaluate(rate, etSuggest.getText().toString().trim(),
                            adapter.getSelectedItems());
                    if (isConfirmed) {
                        if (suggestDialog != null) {
                            suggestDialog.dismiss();
                        }
                        // The rating sheet that led here is closed as well, so no sheet from this
                        // flow is left open after a confirm.
                        if (rateSupportDialog != null) {
                            rateSupportDialog.dismiss();
                        }
                        // Passing false means a negative rating never offers the store-rating
                        // link.
                        showThanksAfterEvaluate(context, false);
                        setShowing(false);
                    }
                }
            }
        });

        suggestDialog.show();
    }

    /**
     * 反馈完毕后的dialog
     *
     * @param context 上下文
     */
    private void showThanksAfterEvaluate(final Context context, boolean allowRateApp) {
        // The layout is passed to the constructor here, whereas the other two sheets call
        // setContentView.
        final GarriMexBottomSheetDialog showThanksDialog = new GarriMexBottomSheetDialog(context,
                ResResolver.getLayoutId("garrimex_dia_show_thanks"));

        TextView tvThanks = showThanksDialog.findViewById(ResResolver.getViewId("garrimex_tv_thanks"));
        TextView tvInviteRate = showThanksDialog.findViewById(ResResolver.getViewId("garrimex_tv_invite_rate"));
        Button btnGoRate = showThanksDialog.findViewById(ResResolver.getViewId("garrimex_btn_go_rate"));
        // The null checks let a layout leave out any of these three views without a crash.
        if (tvThanks != null) {
            tvThanks.setText(ResResolver.getString("garrimex_rate_finished"));
        }
        if (tvInviteRate != null) {
            tvInviteRate.setText(ResResolver.getString("garrimex_rate_app_hint"));
        }
        if (btnGoRate != null) {
            btnGoRate.setText(ResResolver.getString("garrimex_rate_button"));
        }

        // The store-rating row shows only if the login reply marked the app ratable and the caller
        // allows it. For example, a positive rating that is not full star passes false, which
        // hides the row.
        showThanksDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_ll_go_rate")).
                setVisibility(ResponseMqttHelper.isAppRatable() && allowRateApp ? View.VISIBLE : View.GONE);

        showThanksDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_btn_go_rate")).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInfoUtil.goRateApp(context);
                        showThanksDialog.dismiss();
                    }
                });

        showThanksDialog.show();
        // The listener is attached after show, but it still fires on any later dismissal and
        // clears the showing flag.
        showThanksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setShowing(false);
            }
        });
    }

    /**
     * 根据etSuggest内内容动态更新button可否点击状态
     *
     * @param btnConfirm button
     * @param etSuggest  suggest
     * @param adapter    adapter
     */
    private void updateButtonEnableStatus(final GarriMexEvaluateFinishButton btnConfirm, final EditText etSuggest,
                                          final EvaluateSuggestAdapter adapter) {
        // Starts disabled, because at creation nothing is selected and the field is empty.
        btnConfirm.enableButton(false);

        // Both listeners apply the same rule: enabled when any suggestion is selected or the
        // trimmed text is non-empty. Typing only spaces keeps the button disabled, while ticking
        // one item enables it even with no text.
        etSuggest.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnConfirm.enableButton(adapter.isHasSelectedItem() || !TextUtils.isEmpty(s.toString().trim()));
            }
        });

        // A selection change carries no text, so the current field contents are read directly.
        adapter.setOnSelectChangedListener(new EvaluateSuggestAdapter.OnSelectChangedListener() {
            @Override
            public void onSelectChanged() {
                btnConfirm.enableButton(adapter.isHasSelectedItem() ||
                        !TextUtils.isEmpty(etSuggest.getText().toString().trim()));
            }
        });
    }

    /**
     * Lets callers check whether a rating flow started by showRateSupport is still marked open.
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }


    /**
     * Builds and shows the rating sheet, then marks the flow as showing. Calling it again replaces
     * the stored rating dialog with a new one.
     */
    public void showRateSupport(final Context context, final OnConfirmEvaluateListener listener) {
        rateSupportDialog = new GarriMexBottomSheetDialog(context);
        rateSupportDialog.setContentView(ResResolver.getLayoutId("garrimex_dia_rate_support"));

        // 设置评分标题文本
        TextView tvTitle = rateSupportDialog.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        if (tvTitle != null) {
            tvTitle.setText(ResResolver.getString("garrimex_rate_request"));
        }

        // 设置"Satisfied"文本
        TextView tvLike = rateSupportDialog.findViewById(ResResolver.getViewId("garrimex_tv_rating_like"));
        if (tvLike != null) {
            tvLike.setText(ResResolver.getString("garrimex_rate_satisfied"));
        }

        // 设置"Dissatisfied"文本
        TextView tvDislike = rateSupportDialog.findViewById(ResResolver.getViewId("garrimex_tv_rating_dislike"));
        if (tvDislike != null) {
            tvDislike.setText(ResResolver.getString("garrimex_rate_dissatisfied"));
        }

        // Whatever closes the rating sheet, including the confirm paths below, clears the showing
        // flag.
        rateSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setShowing(false);
            }
        });
        GarriMexEvaluateFinishButton btnConfirm =
                rateSupportDialog.getContentView().findViewById(ResResolver.getViewId("garrimex_btn_confirm"));
        // The finish button reports each rating as negative or positive; the threshold between
        // them is decided inside that button.
        btnConfirm.setOnEvaluateFinishListener(new GarriMexEvaluateFinishButton.OnEvaluateFinishListener() {
            @Override
            public void onNegativeEvaluate(int rate) {
                // The listener is not called here. It runs only when the suggestion sheet is
                // confirmed, with this same rate, and the rating sheet stays open underneath until
                // then.
                showEvaluateSuggestion(context, rate, listener);
            }

            @Override
            public void onPositiveEvaluate(int rate, boolean isFullStar) {
                if (listener != null) {
                    // Positive ratings pass null for comment and suggestions, as the interface
                    // documents.
                    boolean isConfirmed = listener.onConfirmEvaluate(rate, null, null);
                    if (isConfirmed) {
                        rateSupportDialog.dismiss();
                        // Only a full-star rating allows the thanks sheet to invite a store
                        // rating.
                        showThanksAfterEvaluate(context, isFullStar);
                        setShowing(false);
                    }
                }
            }
        });

        rateSupportDialog.show();
        // Set after show, so the flag reflects a sheet that is already on screen.
        setShowing(true);
    }

    public interface OnConfirmEvaluateListener {

        /**
         * Return true to close the dialogs and show thanks. comment and selectedSuggestions are null
         * for positive ratings.
         */
        boolean onConfirmEvaluate(int rate, String comment, JSONArray selectedSuggestions);

    }

}
