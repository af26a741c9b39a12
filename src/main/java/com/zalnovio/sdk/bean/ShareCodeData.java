/*
 * Wraps one share code so that it serializes as a JSON object with a share_code key.
 */
package com.zalnovio.sdk.bean;

/**
 * Share code read from the clipboard, sent as JSON in the login "ext" parameter.
 */
public class ShareCodeData {
    public String share_code;

    public ShareCodeData(String shareCode) {
        this.share_code = shareCode;
    }
}
