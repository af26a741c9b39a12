package net.garrimex.utils;

import android.content.Context;
import android.os.Build;

public class Styles {

    /**
     * The colour of the colour resource, read with the context's theme on API 23+.
     */
    public static int getColor(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        }
        return context.getResources().getColor(colorId);
    }
}
