/*
 * Runs a Facebook login for a given login mode and hands the resulting access token to the app's
 * channel login. login uses a still-valid current token directly. Otherwise it opens the SDK's
 * read-permission login, whose result arrives through a LoginCallback registered on the shared
 * callback manager. Both paths end in handleLoginSuccess.
 */
package app.facebooklogin;

import android.app.Activity;

import app.login.LoginHelper;

import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Collections;

public class FacebookLoginHelper {

    public static CallbackManager callbackManager;
    public static boolean loggingIn;

    public static void logOut() {
        // loggingIn is set only by login in this class, so logOut does nothing before the first
        // call to login.
        if (!loggingIn) {
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }

    public static void login(Activity activity, final int loginMode) {
        // The callback manager is made once per process; each call registers a callback with its
        // own login mode, which replaces the one before.
        synchronized (FacebookLoginHelper.class) {
            loggingIn = true;
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback(loginMode));
        }

        // loginMode 为 2 时先退出当前登录
        if (loginMode == 2) {
            logOut();
        }

        // An expired token counts as logged out, and the code falls through to the login dialog.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            handleLoginSuccess(accessToken, loginMode);
            return;
        }

        LoginManager logMgr = LoginManager.getInstance();
        logMgr.logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public static void handleLoginSuccess(AccessToken accessToken, int loginMode) {
        LogTool.d("Facebook登录成功: " + FastJsonUtils.toJson(accessToken));
        String token = accessToken.getToken();
        // An empty token ends the attempt and clears the SDK session instead of calling the
        // channel login.
        if (Kits.Empty.check(token)) {
            logOut();
            return;
        }

        LoginHelper.channelLogin("LOGIN_FIREFACEBOOK", token, loginMode);
    }

}
