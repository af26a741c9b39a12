/*
 * Holds one public static flag that is true unless a caller sets it; nothing here synchronizes its
 * reads or writes.
 */
package com.zalnovio.sdk.util;

/**
 * Gate for work that needs the user's permission (the active report). The SDK asks for no
 * runtime permission (its manifest entries are install-time ones), so the gate starts open; a host
 * that asks the user first sets it to false until the answer comes.
 */
public class PermissionsUtil {

    public static boolean hasPermission = true;
}
