package net.garrimex.utils;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.config.GarriMexContext;
import net.garrimex.data.localize.LocaleStringHelper;

import java.lang.reflect.Field;

/**
 * Looks the module's resources up by name in the app's package, so the module needs no R class.
 * A name that does not exist gives 0 (ids), "" (strings) or null (styleables).
 */
public class ResResolver {

    private static int getIdentifier(String name, String type) {
        Context context = GarriMexContext.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * The downloaded server string for this name (LocaleStringHelper) if there is one, otherwise
     * the string resource.
     */
    public static String getString(String name) {
        String downloaded = LocaleStringHelper.INSTANCE.getString(name);
        if (!TextUtils.isEmpty(downloaded)) {
            return downloaded;
        }
        int id = getIdentifier(name, "string");
        if (id == 0) {
            return "";
        }
        return GarriMexContext.getInstance().getContext().getString(id);
    }

    /**
     * The attribute array R.styleable.&lt;name&gt; of the app, read by reflection.
     */
    public static int[] getStyleable(String name) {
        Object value = getStyleableField(name);
        return value instanceof int[] ? (int[]) value : null;
    }

    /**
     * The index R.styleable.&lt;styleable&gt;_&lt;attr&gt; of the attribute in its styleable array.
     * 0 when the field is missing, since callers pass the result straight to TypedArray.
     */
    public static int getStyleableFieldIndex(String styleable, String attr) {
        Object value = getStyleableField(styleable + "_" + attr);
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static Object getStyleableField(String fieldName) {
        Context context = GarriMexContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
