/*
 * Converts dp to px, rounding to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5, so 17.
 */
package com.zalnovio.sdk.util;

import android.content.Context;

/**
 * dp to px with the screen density of the given context.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
