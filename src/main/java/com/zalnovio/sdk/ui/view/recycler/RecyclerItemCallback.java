package com.zalnovio.sdk.ui.view.recycler;

/**
 * Click callback of the SDK's list adapters.
 *
 * @param <T> the item's model
 * @param <F> the item's view holder
 */
public abstract class RecyclerItemCallback<T, F> {

    /**
     * @param position the item's position when it was bound
     * @param model    the item's model
     * @param tag      what was tapped, as the adapter defines it (e.g. 0 = the item, 1 = delete)
     * @param holder   the item's view holder
     */
    public abstract void onItemClick(int position, T model, int tag, F holder);
}
