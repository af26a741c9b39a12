/*
 * A base RecyclerView adapter that owns the item list. Every holder gets the subclass's single row
 * layout, and each bind is forwarded to convert with the item at that position. update and clear
 * change the list and then redraw everything with notifyDataSetChanged.
 */
package net.garrimex.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with one row layout: subclasses give the layout and bind each item.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    /**
     * Never replaced, only cleared and refilled, so a reference to it stays valid.
     */
    protected final List<T> mDataList = new ArrayList<>();

    public CommonAdapter(Context context) {
        mContext = context;
    }

    protected abstract int itemLayoutId();

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * @param isRefresh true replaces the items with the list, false appends it
     */
    public void update(List<T> list, boolean isRefresh) {
        if (isRefresh) {
            mDataList.clear();
        }
        // A null list still applies the clear when refreshing, so update(null, true) empties the
        // adapter.
        if (list != null) {
            mDataList.addAll(list);
        }
        // The whole list is redrawn, so there are no per-item change animations.
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching it, so the row's layout params are resolved
        // for the RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(itemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
