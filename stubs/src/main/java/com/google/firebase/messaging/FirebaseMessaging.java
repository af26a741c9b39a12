package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Cloud Messaging: FirebaseMessaging. The registration token is made once
 * per install (an instance id and a random part, as FCM tokens are shaped) and kept in the app's
 * preferences; getToken hands it back as a play-services Task.
 */
public class FirebaseMessaging {

    private static final String PREFS = "fcm_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final SharedPreferences prefs;

    private FirebaseMessaging(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            // Firebase takes the application from its own start-up; here it is the current one.
            instance = new FirebaseMessaging(ActivityThread.currentApplication()
                    .getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE));
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        String token = prefs.getString(KEY_TOKEN, "");
        if (token.isEmpty()) {
            token = randomPart(16) + ":" + randomPart(96);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        // The Task is already complete here and holds a locally made token; the FCM Task completes
        // later, after registering with the server, and can fail.
        return Tasks.forResult(token);
    }

    private static String randomPart(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
