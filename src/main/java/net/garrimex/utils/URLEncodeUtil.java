/*
 * Decodes percent-encoded UTF-8 text; null comes back as null, and any input whose decoding
 * throws, such as a malformed escape, comes back unchanged.
 */
package net.garrimex.utils;

import java.net.URLDecoder;

public class URLEncodeUtil {

    /**
     * URL-decodes the text as UTF-8; text that is not validly encoded is returned as it is.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
