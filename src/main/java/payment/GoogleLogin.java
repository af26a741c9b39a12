/*
 * Runs Google sign-in and passes the resulting ID token, with the caller's login type, to
 * LoginHelper.channelLogin. signIn lazily builds one shared GoogleSignInClient that asks for email
 * and an ID token for webClientId, so webClientId must be set before the first call; later changes
 * are not picked up. A cached account goes straight to handleSignInAccount. Otherwise the sign-in
 * intent is started on the given activity with AwInSDK.REQUEST_CODE_GOOGLE_SIGN_IN.
 */
package payment;

import android.app.Activity;

import app.login.LoginHelper;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

/**
 * Google Login Utils
 */

public class GoogleLogin {

    public static String webClientId = "";
    public static boolean initialized;
    public static GoogleSignInClient signInClient;
    /**
     * Set by every signIn call and read later by handleSignInAccount, so the last type requested
     * wins.
     */
    public static int loginType;

    public static void signOut() {
        if (signInClient != null) {
            signInClient.signOut().addOnCompleteListener((Task<Void> task) -> LogTool.e("Google注销"));
        }
    }

    public static void signIn(Activity activity, int type) {
        loginType = type;
        // The lock and flag make only the first caller build the client. The flag is set before
        // the build, so a build that throws is not retried.
        synchronized (GoogleLogin.class) {
            if (!initialized) {
                initialized = true;
                GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(webClientId)
                        .build();
                signInClient = GoogleSignIn.getClient(AwInSDK.mActivity, signInOptions);
            }
        }

        // Type 2 first requests a sign-out of the shared client; the sign-out finishes
        // asynchronously.
        if (loginType == 2) signOut();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AwInSDK.mActivity);
        if (account != null) {
            handleSignInAccount(account);
        } else {
            activity.startActivityForResult(signInClient.getSignInIntent(), AwInSDK.REQUEST_CODE_GOOGLE_SIGN_IN);
        }
    }

    /**
     * An account without an ID token is signed out and dropped, and channelLogin is not called.
     */
    public static void handleSignInAccount(GoogleSignInAccount googleSignInAccount) {
        LogTool.d("Google登录成功: " + googleSignInAccount.getId());
        String idToken = googleSignInAccount.getIdToken();
        if (Kits.Empty.check(idToken)) {
            signOut();
            return;
        }
        LoginHelper.channelLogin("LOGIN_FIREGOOGLE", idToken, loginType);
    }

}
