/*
 * Encodes a string for transport. NO_WRAP keeps the output on one line, and a null string throws
 * NullPointerException.
 */
package com.zalnovio.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of the UTF-8 bytes of a string, on one line (it is also sent as a header value).
 */
public class Base64Util {

    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
