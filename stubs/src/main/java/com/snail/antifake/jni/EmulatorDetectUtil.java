package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the antifake emulator checker: EmulatorDetectUtil. The real one probes the CPU in
 * native code; this one decides from the Build fields and system properties that emulators and
 * test hosts (Robolectric's fingerprint is "robolectric") leave.
 */
public class EmulatorDetectUtil {

    private static final String[] MARKS = {"generic", "emulator", "sdk_gphone", "google_sdk", "goldfish",
            "ranchu", "vbox86", "genymotion", "robolectric"};

    public static boolean isEmulator(Context context) {
        if ("1".equals(PropertiesGet.getString("ro.kernel.qemu"))) {
            return true;
        }
        String[] fields = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.DEVICE,
                Build.PRODUCT, Build.HARDWARE};
        for (String field : fields) {
            String value = field == null ? "" : field.toLowerCase();
            for (String mark : MARKS) {
                if (value.contains(mark)) {
                    return true;
                }
            }
        }
        return false;
    }
}
