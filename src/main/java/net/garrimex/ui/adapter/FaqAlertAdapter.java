/*
 * Shows the suggested FAQ titles in a list, one row layout per title, with the same click listener
 * on every title view.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.view.View;

import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.utils.ResResolver;

/**
 * The FAQ titles suggested while the user types to the bot. A tap hands the title's TextView to
 * the listener.
 */
public class FaqAlertAdapter extends CommonAdapter<String> {

    private final View.OnClickListener mListener;

    public FaqAlertAdapter(Context context, View.OnClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_alert");
    }

    @Override
    protected void convert(ViewHolder holder, String title, int position) {
        int titleId = ResResolver.getViewId("garrimex_tv_faq_title");
        holder.setText(titleId, title);
        // The listener receives the title TextView itself, so it reads the chosen title from the
        // view rather than from a position.
        holder.setOnClickListener(titleId, mListener);
    }
}
