/*
 * Runs Facebook and Google logins and a Facebook bind against a Robolectric AppActivity. Each
 * channel's result is fed back through the ShadowActivity result of the activity the SDK started.
 * started() consumes the next started-for-result intent and checks its request code.
 * facebookAnswers and the Google steps then answer that intent the way the respective SDK would,
 * and the test checks the toasts, the ShadowAwSDKAdapter.calls log and the users stored by
 * SPUtils. Both helpers read the activity field, so the test must assign it before using them.
 */
package app.facebooklogin;

import static app.dialog.SavedAccountLoginTest.pause;
import static app.dialog.SavedAccountLoginTest.shown;
import static app.dialog.SavedAccountLoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.util.SPUtils;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AwSDKAdapter;
import org.cocos2dx.cpp.ShadowAwSDKAdapter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

import app.dialog.LoginDialog;
import app.dialog.LoginDialog2;
import app.sdk.base.CustomDialog;
import standin.StandIns;

/** Facebook and Google login from LoginDialog2, Facebook bind from the game. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    private StandIns standIns;
    /**
     * Assigned in the test itself and read by started and facebookAnswers.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /**
     * Waits up to 5 s for the activity to start another for a result, then removes that intent
     * from the queue, so each call consumes one start.
     */
    private ShadowActivity.IntentForResult started(int requestCode) {
        assertTrue(StandIns.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Answers the started FacebookActivity the way it answers: the LoginClient result in the intent. */
    private void facebookAnswers(ShadowActivity.IntentForResult started, LoginClient.Result result) {
        // The login request travels inside the started intent. Rebuilding the result around that
        // same request keeps it paired with the login that was started.
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // A null result stands for a cancelled login: no data and RESULT_CANCELED.
        Intent data = result == null ? null : new Intent().putExtra(LoginFragment.RESULT_KEY, new LoginClient.Result(request, result.code, result.token, result.errorMessage, null));
        shadowOf(activity).receiveResult(started.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private static AccessToken facebookToken(String token) {
        // The third argument, the user id, is derived from the token text, so "fb-token-1" and
        // "fb-token-2" give distinct Facebook users.
        return new AccessToken(token, "100000000000001", "fb-" + token, Collections.singletonList("public_profile"), null, null, null, null, null, null);
    }

    private String lastNative() {
        return ShadowAwSDKAdapter.calls.get(ShadowAwSDKAdapter.calls.size() - 1);
    }

    @Test
    public void facebookAndGoogleLoginAndFacebookBindFromTheGame() {
        // Kept in the field because started() and facebookAnswers answer through this activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        CustomDialog login2 = shown(LoginDialog2.class);

        // Cancelled and failed Facebook logins leave the dialog open
        app.dialog.LoginDialog2Test.clickType(login2, "Facebook");
        // Derived from the Facebook SDK's own Login offset, so it is the same code the SDK uses
        // when it starts its activity.
        int facebookRequest = com.facebook.internal.CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        // Cancelling shows no toast and leaves login2 open for the next attempt.
        facebookAnswers(started(facebookRequest), null);
        pause();
        app.dialog.LoginDialog2Test.clickType(login2, "Facebook");
        // An error result carries its message, which becomes the toast checked below.
        facebookAnswers(started(facebookRequest), LoginClient.Result.createErrorResult(null, "Login failed", null));
        StandIns.runUntil(() -> false, 300);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        // Neither the cancelled nor the failed attempt sent anything to the game.
        assertTrue(login2.isShowing() && ShadowAwSDKAdapter.calls.isEmpty());

        // the access token goes to the SDK server, the game is told
        pause();
        app.dialog.LoginDialog2Test.clickType(login2, "Facebook");
        facebookAnswers(started(facebookRequest), LoginClient.Result.createTokenResult(null, facebookToken("fb-token-1")));
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.size() == 1, 10000));
        String facebookAccount = SPUtils.getUserInfo().account;
        // For Facebook the two flags are "1, 0", where a phone login gives "0, 0".
        assertEquals("nativeOnLoginSuccess(" + facebookAccount + ", " + SPUtils.getToken() + ", 1, 0)", lastNative());

        AwSDKAdapter.logout();
        CustomDialog login = shown(LoginDialog.class);
        // Logging out also clears the Facebook SDK's current access token.
        assertNull(AccessToken.getCurrentAccessToken());

        // Google sign-in answers request 869; a failed one leaves the dialog open
        view(login, "tv_other_login").performClick();
        login2 = shown(LoginDialog2.class);
        pause();
        app.dialog.LoginDialog2Test.clickType(login2, "Google");
        ShadowActivity.IntentForResult google = started(AwInSDK.REQUEST_CODE_GOOGLE_SIGN_IN);
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        StandIns.runUntil(() -> false, 300);
        // The cancelled sign-in adds no call; the two entries are the Facebook login and its
        // logout.
        assertTrue(login2.isShowing() && ShadowAwSDKAdapter.calls.size() == 2);
        pause();
        app.dialog.LoginDialog2Test.clickType(login2, "Google");
        google = started(AwInSDK.REQUEST_CODE_GOOGLE_SIGN_IN);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1", "google-id-token-1", "g1@example.test", null, null, null, null, Long.MAX_VALUE / 2000, "g-1", new HashSet<>());
        // The status and account go under the extra keys from which the sign-in result is read.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.size() == 3, 10000));
        String googleAccount = SPUtils.getUserInfo().account;
        assertTrue(!googleAccount.equals(facebookAccount));
        // Google gives the flags "0, 1", and a new account distinct from the Facebook one.
        assertEquals("nativeOnLoginSuccess(" + googleAccount + ", " + SPUtils.getToken() + ", 0, 1)", lastNative());

        // Facebook bind from the game (mode 1): the user is saved with Facebook bound, the game is not told again
        AwSDKAdapter.loginVariousOperations(AwInSDK.ACTION_FACEBOOK, 1);
        facebookAnswers(started(facebookRequest), LoginClient.Result.createTokenResult(null, facebookToken("fb-token-2")));
        assertTrue(StandIns.runUntil(() -> SPUtils.getUserInfo().is_bind_facebook == 1, 10000));
        assertEquals(googleAccount, SPUtils.getUserInfo().account);
        assertTrue(standIns.sdkServer.account(googleAccount).facebook);
        StandIns.runUntil(() -> false, 300);
        // After waiting 300 ms the log still holds three calls, so the bind sent nothing to the
        // game.
        assertEquals(3, ShadowAwSDKAdapter.calls.size());
    }
}
