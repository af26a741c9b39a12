package com.snail.antifake.jni;

import android.os.SystemProperties;

/**
 * Stand-in for the antifake emulator checker: PropertiesGet, reads a system property (the real
 * one reads it in native code). An unset property reads as an empty string.
 */
public class PropertiesGet {

    public static String getString(String key) {
        return SystemProperties.get(key, "");
    }
}
