/*
 * Builds a FAQ rating row entirely in code: a question with yes/no buttons, a thanks line and a
 * feedback link, whose visibility setEvaluateState switches together. Tapping yes or no sets the
 * state and tells the callback. The feedback link opens a dialog, and postFeedback sends the
 * confirmed text with the ids from setMainId and setContentId, merged into data the callback
 * supplies. Those ids must be set before feedback is confirmed, or their keys are left out of the
 * post.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.API;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.ToastUtil;

import org.json.JSONObject;

/**
 * The "was this helpful?" row under a FAQ. State 1 asks the question with yes/no buttons, state 2
 * thanks the user (helpful, or feedback already given), state 4 thanks the user and offers a link
 * to write feedback, which is posted to the FAQ feedback API.
 */
public class GarriMexEvaluateView extends LinearLayout {

    /**
     * Values for setEvaluateState; any other value shows the same views as STATE_DONE, since only
     * 1 and 4 are tested.
     */
    public static final int STATE_UNRATED = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_UNHELPFUL = 4;

    /**
     * Every method has a default, so a subclass overrides only the events it needs.
     */
    public abstract static class OnGarriMexEvaluateViewCallback {
        public void onEvaluated(boolean isHelpful) {
        }

        public void onFeedbackConfirmed() {
        }

        /**
         * The data the feedback is posted with; the typed text and the FAQ ids are added to it.
         */
        public JSONObject requestDataForFeedback() {
            // postFeedback adds its keys to the returned object itself, so a shared object
            // returned here is changed by every post.
            return new JSONObject();
        }
    }

    /**
     * The three parts whose visibility setEvaluateState switches; all are created in the
     * constructor before the first state is set.
     */
    private final LinearLayout llQuestion;
    private final TextView tvThanks;
    private final TextView tvAdvice;
    private OnGarriMexEvaluateViewCallback mCallback;
    /**
     * FAQ ids sent with feedback; while one is null, put removes its key, so the post goes without
     * it.
     */
    private String mMainId;
    private String mContentId;

    public GarriMexEvaluateView(Context context) {
        this(context, null);
    }

    public GarriMexEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 10 dp in pixels, e.g. 30 px at density 3; it is reused, halved in places, for the
        // buttons and the link.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        int mainColor = getResources().getColor(ResResolver.getColorId("garrimex_color_main"));

        llQuestion = new LinearLayout(context);
        llQuestion.setOrientation(HORIZONTAL);
        llQuestion.setGravity(Gravity.CENTER);
        TextView tvQuestion = new TextView(context);
        tvQuestion.setText(ResResolver.getString("garrimex_faq_helpful_question"));
        llQuestion.addView(tvQuestion);
        llQuestion.addView(getButton(context, ResResolver.getString("garrimex_yes"), mainColor, padding, true));
        llQuestion.addView(getButton(context, ResResolver.getString("garrimex_no"), mainColor, padding, false));
        addView(llQuestion);

        tvThanks = new TextView(context);
        tvThanks.setGravity(Gravity.CENTER);
        tvThanks.setText(ResResolver.getString("garrimex_faq_feedback_thanks"));
        addView(tvThanks);

        tvAdvice = new TextView(context);
        tvAdvice.setGravity(Gravity.CENTER);
        tvAdvice.setTextColor(mainColor);
        tvAdvice.setPadding(0, padding / 2, 0, 0);
        tvAdvice.setText(ResResolver.getString("garrimex_faq_feedback_suggest"));
        tvAdvice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });
        addView(tvAdvice);

        // Comes last because setEvaluateState touches all three views, which must exist by then.
        setEvaluateState(STATE_UNRATED);
    }

    private TextView getButton(Context context, String text, int color, int padding, final boolean isHelpful) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes before the callback runs, so the callback sees the row already
                // updated.
                setEvaluateState(isHelpful ? STATE_DONE : STATE_UNHELPFUL);
                if (mCallback != null) {
                    mCallback.onEvaluated(isHelpful);
                }
            }
        });
        return button;
    }

    private void showFeedbackDialog() {
        final AlertDialog feedbackDialog = new AlertDialog.Builder(getContext())
                .setContentView(ResResolver.getLayoutId("garrimex_dia_advice"))
                .setCanceledOnTouchOutside(true)
                .setWidthByDevice()
                .create();
        final EditText etFeedback = (EditText) feedbackDialog.getView(ResResolver.getViewId("garrimex_et_feedback"));
        ((TextView) feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_title"))).setText(ResResolver.getString("garrimex_faq_feedback"));
        ((TextView) feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_cancel"))).setText(ResResolver.getString("garrimex_no"));
        ((TextView) feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_confirm"))).setText(ResResolver.getString("garrimex_yes"));
        etFeedback.setHint(ResResolver.getString("garrimex_chat_hint"));
        feedbackDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
            }
        });
        feedbackDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    // Blank or whitespace-only text keeps the dialog open and shows a toast
                    // instead of posting.
                    ToastUtil.makeRawToast(getContext(), ResResolver.getString("garrimex_faq_feedback"));
                    return;
                }
                // Then the keyboard is hidden before the dialog goes, the row is marked done and
                // the callback told; none of these steps depends on the post's outcome, because
                // postFeedback catches its own errors.
                postFeedback(feedback);
                SoftInputUtil.hideSoftInput(getContext(), etFeedback);
                feedbackDialog.dismiss();
                setEvaluateState(STATE_DONE);
                if (mCallback != null) {
                    mCallback.onFeedbackConfirmed();
                }
            }
        });
        feedbackDialog.show();
    }

    private void postFeedback(String feedback) {
        try {
            // Without a callback the post carries only the three keys added here.
            JSONObject data = mCallback != null ? mCallback.requestDataForFeedback() : new JSONObject();
            data.put("FaqId", mMainId);
            data.put("ContentId", mContentId);
            data.put("Message", feedback);
            // No response listener is passed, so nothing here learns whether the post succeeded.
            GarriMexRequest.getInstance().requestPostByJson(API.FAQ_FEEDBACK_URL, data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMainId(String mainId) {
        mMainId = mainId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    /**
     * @param state 1 unrated, 2 done, 4 unhelpful (feedback link shown)
     */
    public void setEvaluateState(int state) {
        // State 4 shows the thanks and the link, state 2 only the thanks, state 1 only the
        // question.
        llQuestion.setVisibility(state == STATE_UNRATED ? VISIBLE : GONE);
        tvThanks.setVisibility(state == STATE_UNRATED ? GONE : VISIBLE);
        tvAdvice.setVisibility(state == STATE_UNHELPFUL ? VISIBLE : GONE);
    }

    public void setOnGarriMexEvaluateViewCallback(OnGarriMexEvaluateViewCallback callback) {
        mCallback = callback;
    }
}
