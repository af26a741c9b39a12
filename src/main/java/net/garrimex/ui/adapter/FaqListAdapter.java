/*
 * Renders one FAQ list whose row style and tap action both depend on each entry's display type.
 * Type 1 is a root section drawn at 17sp in the title color. Types 2 and 3 are sub-items at 15sp
 * in the content color. Type 4 is a search result whose title has every occurrence of the query
 * highlighted in the main color. Taps on types 1 and 2 go to onIntentToSubSectionOrQuestionList
 * with id and title, taps on 3 and 4 go to onIntentToQuestionContent with id and query, and other
 * types get neither styling nor an action. FaqSelectedListenerWrapper gives empty callbacks to
 * override selectively.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class FaqListAdapter extends CommonAdapter<FaqListEntity> {
    private OnSectionSelectedListener mListener;

    public FaqListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_list");
    }

    @Override
    protected void convert(ViewHolder holder, final FaqListEntity faq, int position) {
        int displayType = faq.getDisplayType();
        // Each branch sets the text, color and size itself, so no style is carried over from an
        // entry of another type that used the same row view.
        switch (displayType) {
            case 1:
                convertRootListView(holder, faq);
                break;
            case 2:
            case 3:
                convertSubListView(holder, faq);
                break;
            case 4:
                convertSearchMatchingFaqTitles(holder, faq);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    int type = faq.getDisplayType();
                    switch (type) {
                        case 1: // intent to sub-section or question list
                        case 2:
                            mListener.onIntentToSubSectionOrQuestionList(faq.getId(), faq.getTitle());
                            break;
                        case 3: // intent to question content
                        case 4:
                            mListener.onIntentToQuestionContent(faq.getId(), faq.getQuery());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Matching is case-insensitive because both strings are lowercased, and the spans are laid on
     * the original title at the same offsets. Each search resumes after the end of the previous
     * match, so matches never overlap. For title "Pay and pay" and query "PAY", the spans cover
     * 0-3 and 8-11.
     */
    private void convertSearchMatchingFaqTitles(ViewHolder holder, FaqListEntity faq) {
        try {
            TextView tvTitle = (TextView) holder.getView(ResResolver.getViewId("garrimex_tv_title"));
            tvTitle.setTextColor(mContext.getResources().getColor(ResResolver.getColorId("garrimex_color_text_title")));
            tvTitle.setTextSize(15);
            String query = faq.getQuery();
            String title = faq.getTitle();
            if (!TextUtils.isEmpty(query)) { // highlight matching letters
                query = query.toLowerCase();
                String ltitle = title.toLowerCase();
                int themeColor = Styles.getColor(mContext,
                        ResResolver.getColorId("garrimex_color_main"));
                SpannableString ss = new SpannableString(title);
                int positionStart = TextUtils.indexOf(ltitle, query, 0);
                while (positionStart >= 0) {
                    // Math.min keeps the span end inside the title, because lowercasing can change
                    // a string's length.
                    ss.setSpan(new ForegroundColorSpan(themeColor), positionStart,
                            Math.min(positionStart + query.length(), ltitle.length()),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    positionStart = TextUtils.indexOf(ltitle, query,
                            positionStart + query.length());
                }
                tvTitle.setText(ss);
            } else {
                tvTitle.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void convertSubListView(ViewHolder holder, FaqListEntity faq) {
        TextView tvTitle = (TextView) holder.getView(ResResolver.getViewId("garrimex_tv_title"));
        tvTitle.setText(faq.getTitle());
        tvTitle.setTextColor(mContext.getResources().getColor(ResResolver.getColorId("garrimex_color_text_content")));
        tvTitle.setTextSize(15);
    }

    private void convertRootListView(ViewHolder holder, FaqListEntity faq) {
        TextView tvTitle = (TextView) holder.getView(ResResolver.getViewId("garrimex_tv_title"));
        tvTitle.setText(faq.getTitle());
        tvTitle.setTextColor(mContext.getResources().getColor(ResResolver.getColorId("garrimex_color_text_title")));
        tvTitle.setTextSize(17);
    }

    public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSectionSelectedListener {
        void onIntentToSubSectionOrQuestionList(String id, String title);

        void onIntentToQuestionList(String id);

        void onIntentToQuestionContent(String id, String query);
    }

    /**
     * OnSectionSelectedListener wrapper class.
     */
    public static class FaqSelectedListenerWrapper
            implements FaqListAdapter.OnSectionSelectedListener {

        /**
         * Empty bodies mean that a callback a subclass does not override simply does nothing when
         * the adapter calls it.
         */
        @Override
        public void onIntentToSubSectionOrQuestionList(String id, String title) {

        }

        @Override
        public void onIntentToQuestionList(String id) {

        }

        @Override
        public void onIntentToQuestionContent(String id, String query) {

        }
    }
}
