/*
 * Builds query-style sign strings and sends the event upload as a blocking JSON POST with
 * HttpURLConnection. sendPost logs I/O errors and turns them into an empty string.
 */
package com.zalnovio.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sign strings and the plain HTTP POST of the event upload (the SDK API itself goes through
 * Retrofit).
 */
public class HttpUtil {

    //事件上报签名的请求头
    public static final String HEADER_SIGN = "sign";

    /**
     * "k1=v1&k2=v2" in the iteration order of the map (pass a sorted map for signing).
     */
    public static String getParamStr(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Nothing is URL-encoded, and a null value is written as null. So {a=1, b=2} gives
            // a=1&b=2, and an empty map gives an empty string.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * POSTs the JSON body with the sign header and returns the response body, or "" when the
     * request fails. Blocking: call it off the main thread.
     */
    public static String sendPost(String url, String sign, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty(HEADER_SIGN, sign);
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode sends a Content-Length and streams the body instead of buffering
            // it.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
            int code = conn.getResponseCode();
            // Error responses return their body too, so a caller cannot tell a 500 answer from a
            // 200 by the result alone.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (is == null) {
                return "";
            }
            try (InputStream in = is) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            LogTool.e(e);
            return "";
        } finally {
            // Disconnect runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
