/*
 * Owns a mutable item list, and every change through its methods is turned into the matching
 * RecyclerView notification. View creation resolves the item layout by its name at runtime and
 * passes the inflated view to the subclass's one-argument onCreateViewHolder.
 */
package base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.sdk.ui.view.recycler.RecyclerItemCallback;
import com.zalnovio.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's list adapters: keeps the items, inflates the item layout named by
 * {@link #getItemLayout()} and hands the item view to {@link #onCreateViewHolder(View)}.
 * Subclasses bind the items and report taps through {@link #recItemClick}.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected List<T> data = new ArrayList<>();
    protected RecyclerItemCallback recItemClick;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /** Layout resource name of one item. */
    public abstract String getItemLayout();

    /** Holder for an item view inflated from {@link #getItemLayout()}. */
    @NonNull
    public abstract VH onCreateViewHolder(@NonNull View itemView);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout id is looked up by name each time a holder is created. The view is inflated
        // against parent without being attached, which RecyclerView requires.
        View itemView = LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId(context, getItemLayout()), parent, false);
        return onCreateViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Replaces the items. */
    public void setData(List<T> list) {
        data.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    /** Appends the items. */
    public void addData(List<T> moreData) {
        // Null or empty input sends no notification.
        if (moreData == null || moreData.isEmpty()) return;
        // Inserted rows start at the old size: with 5 items, adding 3 notifies positions 5 to 7.
        int start = data.size();
        data.addAll(moreData);
        notifyItemRangeInserted(start, moreData.size());
    }

    /** The adapter's own list; changes to it show at the next refresh. */
    public List<T> getDataSource() {
        // Edits made directly on this list send no notification until setData, addData or another
        // notify call.
        return data;
    }

    /**
     * Removes one item. Every row is rebound, since rows keep the position they were bound with
     * and may depend on the item count.
     */
    public void removeElement(int position) {
        // A position out of range is ignored rather than throwing.
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        notifyDataSetChanged();
    }

    public void setRecItemClick(RecyclerItemCallback recItemClick) {
        this.recItemClick = recItemClick;
    }
}
