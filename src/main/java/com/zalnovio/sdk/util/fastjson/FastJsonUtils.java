/*
 * Thin static wrappers over fastjson's JSON for bean-to-text, text-to-bean and text-to-map
 * conversion; parse errors are not caught.
 */
package com.zalnovio.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * JSON with fastjson: beans with public fields or getters/setters.
 */
public class FastJsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T toObj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static Map<String, Object> toMap(String json) {
        // fastjson's JSONObject implements Map, so it is returned as it is.
        return JSON.parseObject(json);
    }
}
