/*
 * Binds operation articles to list rows, each showing a picture, a title, an update time and an
 * unread dot. A tap clears the article's unread mark through OperateHelper and then passes the
 * article's main id to the listener given at construction.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.Const;
import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import com.squareup.picasso.Picasso;
import net.garrimex.data.localize.OperateHelper;
import net.garrimex.data.model.op.OperateArticle;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;

public class OperateListAdapter extends CommonAdapter<OperateArticle> {

    public interface OnOperationFaqClickedListener {
        void onOperationFaqClicked(String id);
    }

    /**
     * May be null. In that case row taps do nothing at all, and the unread mark is not cleared
     * either.
     */
    private OnOperationFaqClickedListener mListener;

    public OperateListAdapter(Context context, OnOperationFaqClickedListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_item_op_list");
    }

    @Override
    protected void convert(ViewHolder holder, final OperateArticle faq, final int position) {
        String imageUrl = DomainSupportHelper.correctDomain(faq.getFaqImageUrl());
        Picasso.get().load(imageUrl).into((ImageView) holder.getView(ResResolver.getViewId("garrimex_iv_portrait")));
        holder.setText(ResResolver.getViewId("garrimex_tv_op_title"), faq.getFaqTitle());
        
        TextView textView = (TextView) holder.getView(ResResolver.getViewId("garrimex_tv_op_title"));
        // Selecting the title lets a marquee ellipsis scroll the text, if the layout sets one.
        textView.setSelected(true);
        
        holder.setText(ResResolver.getViewId("garrimex_tv_time"), faq.getFaqUpdateDate());
        // The dot shows only when a global unread listener is registered and OperateHelper still
        // has this article marked unread. With no listener the dot stays hidden even for unread
        // articles.
        holder.setVisible(ResResolver.getViewId("garrimex_v_unread_status"), null != Const.sOperationUnreadListener && OperateHelper.INSTANCE
                .isArticleUnread(faq.getFaqMainId()));
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The read mark is stored before the callback. notifyItemChanged then rebinds
                    // the row, so the visibility check hides the dot. Articles that are already
                    // read go straight to the callback.
                    if (OperateHelper.INSTANCE.isArticleUnread(faq.getFaqMainId())) {
                        OperateHelper.INSTANCE.updateOperateFaqUnreadStatus(faq.getFaqMainId());
                        notifyItemChanged(position);
                    }

                    mListener.onOperationFaqClicked(faq.getFaqMainId());
                }
            }
        });
    }
}
