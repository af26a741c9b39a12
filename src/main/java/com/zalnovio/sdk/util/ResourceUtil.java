/*
 * Turns resource names into ids with Resources.getIdentifier, searching the package of the given
 * context. getString does the same through AwInSDK.mApplication and then returns the text.
 */
package com.zalnovio.sdk.util;

import android.content.Context;

import com.zalnovio.sdk.AwInSDK;

/**
 * Looks resources up by name in the app's own package, so the SDK code needs no R class.
 * A name that does not exist gives 0.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // The type string picks the resource kind, such as layout or drawable, so the same name
        // under two types gives two different ids.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * The text of the string resource with this name, read through the application context.
     */
    public static String getString(String name) {
        Context context = AwInSDK.mApplication;
        // An unknown name gives id 0, and context.getString then throws
        // Resources.NotFoundException instead of returning "". Kits passes names such as
        // aw_phone_error here.
        return context.getString(getIdentifier(context, name, "string"));
    }
}
