/*
 * Sets a Dialog's window up as a bottom sheet each time content is set: transparent background,
 * bottom gravity, a slide animation, full width, and either content height or a fixed share of the
 * screen. Both setContentView overloads end in the View one, so every way of setting content gets
 * the same window setup.
 */
package net.garrimex.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A plain Dialog shown at the bottom of the screen at full width, sliding in from below.
 */
public class GarriMexBottomSheetDialog extends Dialog {

    /**
     * Height of a sheet that does not wrap its content, as a share of the screen height.
     */
    private static final float FIXED_HEIGHT_FACTOR = 0.85f;

    /**
     * Chosen at construction and read each time content is set.
     */
    private final boolean isWrapContent;
    private View mContentView;

    public GarriMexBottomSheetDialog(Context context) {
        // Defaults to no layout and a content-sized height.
        this(context, 0, true);
    }

    public GarriMexBottomSheetDialog(Context context, int layoutId) {
        this(context, layoutId, true);
    }

    /**
     * @param isWrapContent true sizes the sheet to its content; false gives it a fixed height of
     *                      85% of the screen, for content such as a web page that has no height of
     *                      its own
     */
    public GarriMexBottomSheetDialog(Context context, int layoutId, boolean isWrapContent) {
        super(context);
        this.isWrapContent = isWrapContent;
        // The title feature must be requested before any content is set, which is why this
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied;
        // the window size set below governs instead.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            // On a screen 2000 px high, a fixed sheet is (int) (2000 * 0.85) = 1700 px high.
            int height = isWrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : (int) (getContext().getResources().getDisplayMetrics().heightPixels * FIXED_HEIGHT_FACTOR);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    public View getContentView() {
        // Null until content has been set.
        return mContentView;
    }
}
