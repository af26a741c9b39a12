/*
 * Hosts the FAQ search box above the nested FAQ screens and drives one search session at a time.
 * The first focus on the box opens the search screen through the flow listener, which also
 * receives every text change. Tapping cancel, or a SearchBackEvent from the bus, ends the session:
 * it clears the box, hides the keyboard and pops the top back-stack entry. Once the arguments are
 * ready it opens the first section list, and a NetErrorEvent hides the search bar.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.garrimex.common.ConfigValues;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.NetErrorEvent;
import net.garrimex.data.event.SearchBackEvent;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.logic.FaqPresenter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;

public class SectionRootFragment extends BaseFaqFragment<FaqPresenter> {
    EditText editText;
    TextView tvCancel;
    /**
     * Set on the first focus and cleared in clearInputFocus, so later focus changes within one
     * session do not open the search screen again.
     */
    private boolean isSearchSessionOpen;

    public static SectionRootFragment newInstance(Bundle bundle) {
        SectionRootFragment sectionRootFragment = new SectionRootFragment();
        sectionRootFragment.setArguments(bundle);
        return sectionRootFragment;
    }

    @Override
    protected boolean isBindEventBus() {
        // Required for onEventComing to receive NetErrorEvent and SearchBackEvent.
        return true;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_section_root");
    }

    @Override
    protected void initEventAndData(View view) {
        editText = (EditText) get("garrimex_et_search");
        editText.setHint(ResResolver.getString("garrimex_faq_search_hint"));
        tvCancel = (TextView) get("garrimex_tv_cancel_search");
        tvCancel.setText(ResResolver.getString("garrimex_no"));

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!isSearchSessionOpen && hasFocus) {
                    getFaqFlowListener().onIntentToSearch(getMergedBundle());
                    tvCancel.setVisibility(View.VISIBLE);
                    isSearchSessionOpen = true;
                }
            }
        });

        // The flow listener doubles as the TextWatcher, so each edit of the box is forwarded to
        // it.
        editText.addTextChangedListener(getFaqFlowListener());

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInputFocus();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to MOMENT_NEVER, so the support action event is posted in
            // that case too. With no arguments at all, neither branch runs.
            int faqOpenMoment = bundle.getInt("faq_support_moment", ConfigValues.MOMENT_NEVER);
            if (faqOpenMoment == ConfigValues.MOMENT_NEVER) {
                EventBus.getDefault().post(new SupportActionEvent(1002));
            } else {
                mPresenter.prepareFAQNotification();
            }
        }
    }

    @Override
    protected void getBundleAfterDataPrepared(Bundle bundle) {
        getFaqFlowListener().onIntentToSectionList(bundle);
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        if (eventCenter instanceof NetErrorEvent) {
            get("garrimex_ll_search").setVisibility(View.GONE);
        } else if (eventCenter instanceof SearchBackEvent) {
            clearInputFocus();
        }
    }

    private void clearInputFocus() {
        tvCancel.setVisibility(View.GONE);
        editText.setText("");
        editText.clearFocus();
        if (getContext() != null) {
            SoftInputUtil.hideSoftInput(getContext(), editText);
        }
        // Pops the top entry only when the stack is not empty; with an empty stack nothing is
        // popped.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        // Reset last, so the next focus starts a new session.
        isSearchSessionOpen = false;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // Logs the presenter out of its FAQ MQTT session before the base class tears down.
            mPresenter.logoutFaqMqtt();
        }

        super.onDestroy();
    }
}
