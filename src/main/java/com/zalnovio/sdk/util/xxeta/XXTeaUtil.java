/*
 * Decodes Base64 text, decrypts it with XXTEA under a key fixed to 16 bytes, and checks the stored
 * length before returning UTF-8 text. The bytes become little-endian words and the rounds run on
 * those words. The words then turn back into bytes, cut to the stored length.
 */
package com.zalnovio.sdk.util.xxeta;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA) decryption. Data format: the plain bytes followed by their length
 * as a little-endian int, packed into little-endian 32-bit words; the key is the UTF-8 bytes of
 * a string, cut or zero-padded to 16 bytes.
 */
public class XXTeaUtil {

    private static final int DELTA = 0x9E3779B9;

    /**
     * Decrypts Base64 data with the key and decodes the result as UTF-8. Null when the data is not
     * valid for that key.
     */
    public static String decryptBase64StringToString(String data, String key) {
        try {
            byte[] bytes = decrypt(Base64.decode(data, Base64.DEFAULT), key.getBytes(StandardCharsets.UTF_8));
            if (bytes == null) {
                return null;
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty input is returned at once, before any key handling.
     */
    private static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return toByteArray(decrypt(toIntArray(data), toIntArray(fixKey(key))));
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        // The key word is picked by (p & 3) ^ e, because & binds before ^, so the word varies with
        // position and round.
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int p;
        // The round count shrinks as the data grows: 2 words (n = 1) give q = 6 + 26 = 32 rounds,
        // and 8 words give q = 6 + 6 = 12.
        int q = 6 + 52 / (n + 1);
        int z;
        int y = v[0];
        // q * DELTA may overflow int; it wraps, and q subtractions of DELTA bring sum back to
        // exactly 0, which ends the loop.
        int sum = q * DELTA;
        int e;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            // Each round walks from the last word to the first, undoing the encryption's order; y
            // holds the word just updated.
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, 0, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static byte[] fixKey(byte[] key) {
        if (key.length == 16) {
            return key;
        }
        byte[] fixedKey = new byte[16];
        // Longer keys are cut to 16 bytes and shorter ones are padded with zero bytes.
        System.arraycopy(key, 0, fixedKey, 0, Math.min(key.length, 16));
        return fixedKey;
    }

    private static int[] toIntArray(byte[] data) {
        // Rounds up, so 5 bytes give 2 words; byte i goes into word i / 4 at bit (i % 4) * 8.
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result = new int[n];
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    /**
     * The bytes of the words, cut to the length kept in the last word; null if that length does
     * not fit.
     */
    private static byte[] toByteArray(int[] data) {
        int n = (data.length << 2) - 4;
        int m = data[data.length - 1];
        // With 3 words n = 8, so the stored length must be 5 to 8; any other value gives null.
        if (m < n - 3 || m > n) {
            return null;
        }
        n = m;
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
