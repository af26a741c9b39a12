/*
 * Builds, in its constructor, a bottom-sheet dialog for one bot FAQ message. The dialog holds a
 * close button, a rating view seeded from the message's status, a web view inserted into the
 * layout, and a back arrow for link history. Callers construct it, optionally set an
 * OnBotFaqInteractionCallback, and then call one of the show overloads to open the dialog and load
 * either a URL or raw HTML. The message object is shared, and both ratings and confirmed feedback
 * write a new status onto it. Every entry point checks faqDialog, which stays null when no context
 * was available.
 */
package net.garrimex.ui.cs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.Const;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.webkit.GarriMexWebChromeClient;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.ui.widget.GarriMexBottomSheetDialog;
import net.garrimex.ui.widget.GarriMexBottomSheetWebView;
import net.garrimex.ui.widget.GarriMexEvaluateView;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

/**
 * Bottom sheet that shows one bot FAQ in a web view, with rating controls whose state is taken
 * from and written back to the message.
 */
public class ElvaFaqBottomSheet implements View.OnClickListener {

    /**
     * Created in the constructor and used by both show overloads and the back action. It stays
     * null, together with faqDialog, when there was no context.
     */
    private GarriMexBottomSheetWebView mWebView;
    private GarriMexBottomSheetDialog faqDialog;
    /**
     * May be set after construction. The dismiss and rating callbacks read it only when they fire,
     * so a listener set later still takes effect.
     */
    private OnBotFaqInteractionCallback mListener;

    /**
     * Both hooks do nothing by default, so callers override only the ones they need.
     */
    public abstract static class OnBotFaqInteractionCallback {
        public void onEvaluatedFaq(boolean isHelpful) {
        }

        public void onDialogDismissed() {
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public ElvaFaqBottomSheet(Fragment fragment, final ElvaBotMsg botMsg) {
        // Without a fragment context nothing is built, and faqDialog stays null. onClick and show
        // check for that.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        Context context = fragment.getContext();
        faqDialog = new GarriMexBottomSheetDialog(context, ResResolver.getLayoutId("garrimex_dia_elva_faq"),
                false);
        // Touching outside the sheet dismisses it, which also runs the dismiss listener below.
        faqDialog.setCanceledOnTouchOutside(true);
        faqDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDialogDismissed();
                }
            }
        });

        View contentView = faqDialog.getContentView();
        contentView.findViewById(ResResolver.getViewId("garrimex_iv_close")).setOnClickListener(this);

        // config evaluate view
        GarriMexEvaluateView evaluateView = contentView.findViewById(ResResolver.getViewId("garrimex_evaluate_bot_faq"));
        // The two ids tell the rating view which FAQ entry it rates.
        evaluateView.setMainId(botMsg.getFaqMainId());
        evaluateView.setContentId(botMsg.getFaqContentId());
        if (Const.TOGGLE_EVALUATE_FAQ_DETAIL) {
            // With the toggle on, statuses 200 and 400 map to state 2, 300 maps to 4, and any
            // other status maps to 1. With the toggle off, the state is always 2.
            switch (botMsg.getMsgStatus()) {
                case 200:
                    evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_DONE);
                    break;
                case 300:
                    evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_UNHELPFUL);
                    break;
                case 400:
                    evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_DONE);
                    break;
                default:
                    evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_UNRATED);
                    break;
            }
        } else {
            evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_DONE);
        }
        evaluateView.setOnGarriMexEvaluateViewCallback(new GarriMexEvaluateView.OnGarriMexEvaluateViewCallback() {
            @Override
            public void onEvaluated(boolean isHelpful) {
                // The status is written onto the shared message itself, so the chat list reflects
                // it once it is redrawn.
                botMsg.setMsgStatus(isHelpful ? 200 : 300);
                if (mListener != null) {
                    mListener.onEvaluatedFaq(isHelpful);
                }
            }

            @Override
            public void onFeedbackConfirmed() {
                // Status 400 marks confirmed feedback. With the toggle on, a sheet opened later
                // for this message therefore starts the rating view in STATE_DONE.
                botMsg.setMsgStatus(400);
            }

            @Override
            public JSONObject requestDataForFeedback() {
                // If building the JSON throws, the callback's default payload is returned instead.
                try {
                    // The payload pairs the user's question and the bot's answer with the FAQ
                    // ticket id and the message time.
                    JSONObject feedbackData = new JSONObject();
                    feedbackData.put("PlayerQuestion", botMsg.getUserInput());
                    feedbackData.put("TicketId", botMsg.getFaqTicketId());
                    feedbackData.put("PitchonQuestion", botMsg.getBotMsg());
                    feedbackData.put("CreateTime", botMsg.getTimeStamp());
                    return feedbackData;
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.requestDataForFeedback();
                }
            }
        });
        // config back action
        final ImageView ivBack = contentView.findViewById(ResResolver.getViewId("garrimex_iv_back"));
        ivBack.setOnClickListener(this);
        GarriMexWebProgress webProgress = contentView.findViewById(ResResolver.getViewId("garrimex_progress_bar"));

        // config webview states
        ViewGroup webLayout = contentView.findViewById(ResResolver.getViewId("garrimex_web_layout"));

        mWebView = new GarriMexBottomSheetWebView(context);
        // Both clients receive the same webProgress, so page loading and progress updates drive
        // one bar.
        GarriMexWebViewClient webClient = new GarriMexWebViewClient(context, webProgress);
        mWebView.setWebViewClient(webClient);

        mWebView.setWebChromeClient(new GarriMexWebChromeClient(fragment, webProgress));
        mWebView.bindToBottomSheet();
        // The web view is inserted as the first child of the layout, ahead of the views the layout
        // already holds.
        webLayout.addView(mWebView, 0);
        webClient.setUrlClickListener(new GarriMexWebViewClient.UrlClickListener() {
            @Override
            public void handleUrlClick(boolean canGoBack) {
                // The back arrow is only ever shown here, once a clicked link leaves history to
                // return to. onBackPressed hides it again when that history runs out.
                if (canGoBack) {
                    ivBack.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Goes back one page, and checks canGoBack again after goBack to hide the arrow once no
     * earlier page remains. With no history it does nothing and leaves the arrow as it is.
     */
    private void onBackPressed(View backButton) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            if (!mWebView.canGoBack()) {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a dialog there is nothing to close or navigate.
        if (faqDialog == null) {
            return;
        }
        // Close and back are checked separately, so each id gets only its own action.
        if (v.getId() == ResResolver.getViewId("garrimex_iv_close")) {
            faqDialog.dismiss();
        }

        if (v.getId() == ResResolver.getViewId("garrimex_iv_back")) {
            onBackPressed(v);
        }
    }

    public void setOnBotFaqInteractionCallback(OnBotFaqInteractionCallback listener) {
        mListener = listener;
    }

    public void show(String url) {
        if (faqDialog == null) {
            return;
        }
        // The dialog is shown before the load starts, so the page fills in while the sheet is
        // already visible.
        faqDialog.show();
        mWebView.loadUrl(url);
    }

    public void show(FaqContentEntity faq) {
        if (faqDialog == null) {
            return;
        }
        // faq must not be null: its content is read after the dialog is already showing.
        faqDialog.show();
        // The HTML is loaded as UTF-8 with no base URL.
        mWebView.loadDataWithBaseURL(null, faq.getFaqContent(), "text/html", "utf-8", null);
    }
}
