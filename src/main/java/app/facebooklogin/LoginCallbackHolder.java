package app.facebooklogin;

import com.facebook.h0.g_2;

/**
 * Holds one shared static callback. Each assignment overwrites the previous value.
 */
public class LoginCallbackHolder {
    public static g_2 callback;
}
