package net.garrimex.core.mvp;

import android.content.Context;

/**
 * Base of the presenters: keeps the context they were created with.
 */
public abstract class AbsPresenter<V extends IView, R extends IRepository> {

    protected Context mContext;

    public AbsPresenter(Context context) {
        mContext = context;
    }

    /**
     * Whether a connected network is available right now.
     */
    public abstract boolean isNetworkAvailable();
}
