/*
 * isForViewType decides for each item and position, so a delegate can match on either;
 * getItemViewLayoutId and convert then serve the rows it claims.
 */
package net.garrimex.core.ui.adapter;

import java.util.List;

/**
 * One kind of row of a multi-type list: the adapter asks each delegate whether an item is its
 * kind, inflates its layout and lets it bind the item.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);

    /**
     * Called with the adapter's whole list whenever it changes.
     */
    void onDataSourceUpdated(List<T> list);
}
