/*
 * Shows one level of the FAQ tree in a RecyclerView. getBundleBeforeDataPrepared finds the title
 * view, which refreshList later needs. getBundleAfterDataPrepared then asks the presenter to fetch
 * the entries for "section_id", and the presenter answers through refreshList, which sets the
 * heading and fills the adapter. Taps come back from the adapter: a section tap goes to the flow
 * listener, and an FAQ tap opens a local FAQ sheet. A network error is also posted on the event
 * bus, and SectionRootFragment handles it by hiding its search bar.
 */
package net.garrimex.ui.faq;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.NetErrorEvent;
import net.garrimex.data.localize.FaqHelper;
import net.garrimex.data.logic.FaqPresenter;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.ui.adapter.FaqListAdapter;
import net.garrimex.ui.cs.ElvaFaqBottomSheet;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.utils.ResResolver;

/**
 * Lists the FAQ entries under the section named by the "section_id" argument. A tap on a section
 * opens either another section list or a question list, depending on whether the tapped section
 * has sub-sections; a tap on an FAQ (a question or a search match) opens it in the FAQ sheet.
 */
public class SectionListFragment extends BaseFaqFragment<FaqPresenter> {
    /**
     * Created in prepareRecyclerView; refreshList passes every fetched list to it.
     */
    private FaqListAdapter mSectionAdapter;
    /**
     * Looked up in getBundleBeforeDataPrepared and dereferenced in refreshList, so that lookup has
     * to happen before the first result arrives.
     */
    private TextView mTvTitle;

    public static SectionListFragment newInstance(Bundle bundle) {
        SectionListFragment sectionListFragment = new SectionListFragment();
        sectionListFragment.setArguments(bundle);
        return sectionListFragment;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_question_list");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_main_content");
    }

    @Override
    protected void initEventAndData(View view) {
        prepareRecyclerView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Posts a bare EventCenter to every bus subscriber each time the fragment attaches.
        EventBus.getDefault().post(new EventCenter());
    }

    @Override
    public void refreshList(List<FaqListEntity> list) {
        // Only the first entry's section title is used as the heading, and an empty title hides
        // the view: "" gives GONE, "Payments" gives VISIBLE. A null or empty list leaves the
        // heading as it was, but it is still passed to the adapter.
        if (list != null && list.size() > 0) {
            FaqListEntity faqListEntity = list.get(0);
            if (faqListEntity != null) {
                String sectionTitle = faqListEntity.getSectionTitle();
                mTvTitle.setVisibility(TextUtils.isEmpty(sectionTitle) ? View.GONE : View.VISIBLE);
                mTvTitle.setText(sectionTitle);
            }
        }
        mSectionAdapter.update(list, true);
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        mTvTitle = (TextView) get("garrimex_tv_faq_title");
        // Hidden when no section_id was given; refreshList can show it again once a non-empty
        // title arrives.
        mTvTitle.setVisibility(bundle.getString("section_id") == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void getBundleAfterDataPrepared(Bundle bundle) {
        String sectionId = bundle.getString("section_id");
        // The fetched entries come back through refreshList.
        mPresenter.goFetchFAQDataSource(sectionId);
    }

    @Override
    public void showNetError() {
        super.showNetError();
        // SectionRootFragment receives this event and hides its search bar.
        EventBus.getDefault().post(new NetErrorEvent());
    }

    private void prepareRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) get("garrimex_rv_faq_list");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSectionAdapter = new FaqListAdapter(getContext());
        mSectionAdapter.setOnSectionSelectedListener(new FaqListAdapter.FaqSelectedListenerWrapper() {
            @Override
            public void onIntentToSubSectionOrQuestionList(String sectionId, String sectionName) {
                // The next screen's arguments are the merged bundle with section_id and
                // section_name overwritten by the tapped section. The presenter's hasSubSection
                // then decides whether that screen is another section list or a question list.
                Bundle bundle = getMergedBundle();
                bundle.putString("section_id", sectionId);
                bundle.putString("section_name", sectionName);
                if (mPresenter.hasSubSection(sectionId)) {
                    getFaqFlowListener().onIntentToSectionList(bundle);
                } else {
                    getFaqFlowListener().onIntentToQuestionList(bundle);
                }
            }

            @Override
            public void onIntentToQuestionContent(String faqId, String query) {
                // The query is not used here. A faqId the helper cannot resolve yields null, which
                // showFaq drops without showing anything.
                showFaq(FaqHelper.INSTANCE.getFaqById(faqId));
            }
        });
        recyclerView.setAdapter(mSectionAdapter);
    }

    /**
     * The FAQ sheet with the FAQ; its view and its rating (type 1, an FAQ) are reported.
     */
    private void showFaq(final FaqContentEntity faq) {
        if (faq == null) {
            return;
        }
        // The detail view is reported before the sheet is built, with the same main and content
        // ids that are copied into the message below.
        StatisticHelper.whenFAQDetailVisible(faq.getFaqMainId(), faq.getFaqContentId());
        ElvaBotMsg faqMsg = new ElvaBotMsg(5, 100);
        faqMsg.setFaqMainId(faq.getFaqMainId());
        faqMsg.setFaqContentId(faq.getFaqContentId());
        ElvaFaqBottomSheet faqSheet = new ElvaFaqBottomSheet(this, faqMsg);
        faqSheet.setOnBotFaqInteractionCallback(new ElvaFaqBottomSheet.OnBotFaqInteractionCallback() {
            @Override
            public void onEvaluatedFaq(boolean isHelpful) {
                StatisticHelper.postHelpfulStatus(1, faq.getFaqMainId(), isHelpful);
            }
        });
        faqSheet.show(faq);
    }
}
