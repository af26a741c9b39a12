package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container of the conversation list. The nested OnRefreshListener is inherited
 * from SwipeRefreshLayout.
 */
public class GarriMexSwipeRefreshLayout extends SwipeRefreshLayout {

    public GarriMexSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GarriMexSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
