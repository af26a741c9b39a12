package net.garrimex.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Turns a Locale.toString() value ("en_US", "zh_TW_#Hant", "in_ID") into the language code of
     * the module: the lower-case language, with the old Java codes replaced (in→id, iw→he, ji→yi),
     * except Chinese, which keeps its script: "zh_CN" (simplified) or "zh_TW" (traditional:
     * Hant, TW, HK, MO). An empty value gives "en".
     */
    public static String getFormatLanguage(String localeToString) {
        if (TextUtils.isEmpty(localeToString)) {
            return "en";
        }
        String[] parts = localeToString.split("_");
        String language = parts[0].toLowerCase(Locale.ENGLISH);
        switch (language) {
            case "in":
                return "id";
            case "iw":
                return "he";
            case "ji":
                return "yi";
            case "zh":
                String rest = localeToString.toUpperCase(Locale.ENGLISH);
                if (rest.contains("HANT") || rest.contains("_TW") || rest.contains("_HK") || rest.contains("_MO")) {
                    return "zh_TW";
                }
                return "zh_CN";
            default:
                return language;
        }
    }
}
