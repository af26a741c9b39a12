package app.facebooklogin;

import com.facebook.appevents.AppEventsLogger;

/**
 * Holds one shared static events logger. Each assignment overwrites the previous value.
 */
public class LoginCallbackHolder {
    public static AppEventsLogger eventsLogger;
}
