/*
 * A ListView with an optional height cap, taken from the screen height, and a way to keep a touch
 * gesture from both the list's parent and the parent of the sheet's content view. setSizeFactor
 * sets the cap and triggers a new layout. bindBottomSheetDialog must be called before
 * setCoordinatorDisallow can reach the sheet.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView inside a bottom sheet. Its height can be capped to a share of the screen, and it can
 * keep the touch gesture from its parents so the list scrolls instead of the sheet.
 */
public class GarriMexBottomSheetListView extends ListView {

    /**
     * Maximum height as a share of the screen height; 0 leaves the height uncapped.
     */
    private double mSizeFactor;
    /**
     * Content view of the enclosing sheet; while it is null, setCoordinatorDisallow asks only the
     * list's own parent.
     */
    private View mBottomSheetView;

    public GarriMexBottomSheetListView(Context context) {
        super(context);
    }

    public GarriMexBottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarriMexBottomSheetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSizeFactor(double sizeFactor) {
        mSizeFactor = sizeFactor;
        // Remeasures so the new cap takes effect at once.
        requestLayout();
    }

    /**
     * Binds the content view of the sheet holding this list; the parents up to it are asked not to
     * intercept the gestures that start on the list.
     */
    public void bindBottomSheetDialog(View contentView) {
        mBottomSheetView = contentView;
    }

    /**
     * Keeps the current gesture from the parents of the list until it ends.
     */
    public void setCoordinatorDisallow() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mBottomSheetView != null && mBottomSheetView.getParent() != null) {
            mBottomSheetView.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSizeFactor > 0) {
            int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * mSizeFactor);
            // The incoming height spec is replaced by an AT_MOST cap: with a 2000 px screen and a
            // factor of 0.5, the list is at most 1000 px high but may be shorter.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
