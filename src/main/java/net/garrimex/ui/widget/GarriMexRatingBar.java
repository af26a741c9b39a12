/*
 * Builds five star ImageViews in a centered horizontal row and keeps the selected grade, 1 to 5,
 * starting at 5. A tap on a star sets the grade to that star's 1-based position, redraws every
 * star, then tells the listener. getSelectGrade and isFullStar read the grade.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.garrimex.utils.ResResolver;

/**
 * A row of five stars. Tapping a star selects it and every star before it; the grade starts at
 * five.
 */
public class GarriMexRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    /**
     * Called after the stars are redrawn, with the new grade 1 to 5; it fires again even when the
     * same star is tapped twice.
     */
    public interface OnStatusChangedListener {
        void onRateStatusChanged(int selectStar);
    }

    private OnStatusChangedListener mListener;
    /**
     * Number of selected stars: children at an index below it show the selected drawable.
     */
    private int mSelectGrade = STAR_COUNT;

    public GarriMexRatingBar(Context context) {
        // Passing null attrs reuses the two-argument constructor, which builds the stars.
        this(context, null);
    }

    public GarriMexRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Sizes are dp turned into pixels: at density 2.0 each star is 72 px square, with 12 px
        // margins on the left and right.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Captured per star so its click sets that star's grade; the third star (i = 2) sets
            // grade 3.
            final int grade = i + 1;
            ImageView star = new ImageView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            star.setLayoutParams(params);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectGrade(grade);
                }
            });
            addView(star);
        }
        // Without this first pass the stars would have no image, and the starting grade of 5 would
        // not show.
        updateStars();
    }

    /**
     * Private and called only from the star clicks, so a tap is the only way the grade changes.
     */
    private void setSelectGrade(int grade) {
        mSelectGrade = grade;
        updateStars();
        if (mListener != null) {
            mListener.onRateStatusChanged(grade);
        }
    }

    private void updateStars() {
        // With grade 3, indexes 0, 1 and 2 get the selected drawable and 3 and 4 the unselected
        // one.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(ResResolver.getDrawableId(
                    i < mSelectGrade ? "garrimex_svg_star_selected" : "garrimex_svg_star_unselected"));
        }
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        mListener = listener;
    }

    public int getSelectGrade() {
        return mSelectGrade;
    }

    /**
     * Whether every star is selected.
     */
    public boolean isFullStar() {
        return mSelectGrade == STAR_COUNT;
    }
}
