/*
 * Static helpers that do not throw on missing data. Beans are parsed with fastjson, and reads from
 * org.json structures fall back to new empty ones. wrap converts a value by writing it with
 * fastjson and reading the text back with org.json.
 */
package net.garrimex.core.net.json;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON helpers: beans through fastjson, the rest on org.json.
 */
public class JsonHelper {

    /**
     * The bean the json text maps to, or null when the text is not valid for it.
     */
    public static <T> T toJavaObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            // Any parse error is printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object at the index, or an empty object when there is none.
     */
    public static JSONObject getJsonObject(JSONArray array, int index) {
        // optJSONObject gives null for an index out of range or for an element that is not an
        // object.
        JSONObject object = array.optJSONObject(index);
        // The empty object is new and is not put into the array, so changes to it never show
        // there.
        return object == null ? new JSONObject() : object;
    }

    /**
     * The array under the key, or an empty array when there is none.
     */
    public static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        // The empty array is new and is not put into the object, so changes to it never show
        // there.
        return array == null ? new JSONArray() : array;
    }

    /**
     * Turns a value (beans, lists of beans, maps, plain values) into what an org.json object can
     * hold: JSONObject, JSONArray, String, Number, Boolean, or JSONObject.NULL.
     */
    public static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        try {
            // A bean with a field a = 1 becomes {"a":1} and then a JSONObject; the String x
            // becomes "x" in quotes and then the String x again.
            return new JSONTokener(JSON.toJSONString(value)).nextValue();
        } catch (JSONException e) {
            // Text that org.json cannot read becomes JSONObject.NULL.
            return JSONObject.NULL;
        }
    }
}
