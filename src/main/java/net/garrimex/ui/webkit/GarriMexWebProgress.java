/*
 * Draws the bar as a filled rectangle whose width follows the last value given to setProgress, and
 * hides the whole view at 100.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.garrimex.utils.ResResolver;

/**
 * A thin line across the top of a web page that grows with the loading progress, in the main
 * colour. It is hidden once the page is loaded.
 */
public class GarriMexWebProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public GarriMexWebProgress(Context context) {
        this(context, null);
    }

    public GarriMexWebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(context.getResources().getColor(ResResolver.getColorId("garrimex_color_main")));
    }

    /**
     * @param progress 0 to 100; 100 hides the line
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped: 120 becomes 100 and hides the line, -5 becomes 0 and
        // keeps it visible.
        mProgress = Math.max(0, Math.min(progress, 100));
        setVisibility(mProgress < 100 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view 1080 px wide at progress 40 fills 1080 * 40 / 100 = 432 px from the left, over
        // its full height.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
