/*
 * Drives one long Robolectric scenario through the login dialogs. StandIns is started before the
 * test and stopped after it, AppActivity is built, and then views are clicked by resource name
 * while StandIns.runUntil runs the main looper until the expected dialog, toast or native call
 * appears. Results are checked against the calls and accounts recorded by standIns.sdkServer, the
 * token and users stored by SPUtils, and the ShadowAwSDKAdapter.calls log, which grows by one
 * entry for each login or logout sent to the game. ChannelLoginTest reuses clickType, and this
 * class reuses shown, view, pause and link from SavedAccountLoginTest.
 */
package app.dialog;

import static app.dialog.SavedAccountLoginTest.link;
import static app.dialog.SavedAccountLoginTest.pause;
import static app.dialog.SavedAccountLoginTest.shown;
import static app.dialog.SavedAccountLoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.sdk.Constants;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.sdk.base.CustomDialog;
import standin.StandIns;

/** Agreement pages, phone and visitor login from LoginDialog2, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialog2Test {

    /**
     * Created fresh in setUp for each test; every assertion about server calls, codes and accounts
     * goes through its sdkServer.
     */
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** Clicks the login type entry that shows this label. */
    public static void clickType(CustomDialog dialog, String label) {
        RecyclerView list = view(dialog, "recyclerView");
        // Waits up to 5 s because the list may have no children until it has been laid out. The
        // label doubles as the failure message, so a missing entry is named in the report.
        assertTrue(label, StandIns.runUntil(() -> row(list, label) != null, 5000));
        // The row is looked up a second time because the lambda above can only report whether it
        // exists.
        row(list, label).performClick();
    }

    /**
     * Returns the first attached child whose subtree has a view matching the label, or null.
     * FIND_VIEWS_WITH_TEXT matches a case-insensitive substring, so a label contained in another
     * row's text picks whichever of those rows comes first. Rows that are not attached are never
     * searched.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return row;
        }
        return null;
    }

    /** Google Play services answers the advertising id from now on. */
    public static void answerAdId() {
        // The bind intent used to reach the advertising id service; Robolectric hands the binder
        // below to any bindService call made with an equal intent.
        Intent adIdService = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(adIdService,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        reply.writeString("ad-id-1");
                        return true;
                    }
                });
    }

    /**
     * The most recent native call sent to the game. Call it only after at least one call has been
     * recorded, because an empty log gives an index of -1.
     */
    private String lastNative() {
        return ShadowAwSDKAdapter.calls.get(ShadowAwSDKAdapter.calls.size() - 1);
    }

    @Test
    public void agreementPagesPhoneLoginLogoutVisitorLoginAndSwitchAccount() {
        // Set before the activity starts, so the agreement dialog has these URLs. The keys
        // "Agreement" and "Privacy" appear below as the page titles "User Agreement" and "Privacy
        // Policy".
        standIns.sdkServer.config.link = Arrays.asList(link("Agreement", "https://agreement.test/"), link("Privacy", "https://privacy.test/"));
        // Google Play services answers the advertising id, so the device id is not a random one
        answerAdId();
        Robolectric.buildActivity(AppActivity.class).setup();
        // shown waits up to 30 s, matching dialogs by their tag against the class name.
        CustomDialog login2 = shown(LoginDialog2.class);

        // The agreement and privacy pages
        view(login2, "tv_service_agreement").performClick();
        CustomDialog page = shown(AgreementDialog.class);
        assertEquals("User Agreement", ((TextView) view(page, "tv_name")).getText().toString());
        assertEquals("https://agreement.test/", shadowOf((android.webkit.WebView) view(page, "webView")).getLastLoadedUrl());
        view(page, "tv_agree").performClick();
        // Agreeing closes the page, which leaves login2 as the dialog on screen.
        assertFalse(page.isShowing());
        view(login2, "tv_privacy").performClick();
        page = shown(AgreementDialog.class);
        assertEquals("Privacy Policy", ((TextView) view(page, "tv_name")).getText().toString());
        view(page, "tv_agree").performClick();

        // Phone login; a bad number sends nothing, a wrong code is refused with the server's message
        clickType(login2, "Phone");
        CustomDialog phone = shown(PhoneLoginDialog.class);
        TextView send = view(phone, "tv_send");
        ((TextView) view(phone, "et_phone")).setText("12");
        send.performClick();
        // A condition that is never true just runs the looper for 300 ms, so the toast and any
        // request have had their chance to happen.
        StandIns.runUntil(() -> false, 300);
        assertEquals("Please enter a valid phone number (6 to 15 digits)", ShadowToast.getTextOfLatestToast());
        // The 2-digit number is refused on the device before any request, so the server never sees
        // an SMS login.
        assertFalse(standIns.sdkServer.calls().contains("api/v1/sms/login"));
        ((TextView) view(phone, "et_phone")).setText("13800001111");
        send.performClick();
        // After a successful send, the button text turns into a countdown ending in "s" and the
        // button is disabled.
        assertTrue(StandIns.runUntil(() -> send.getText().toString().endsWith("s"), 10000));
        assertFalse(send.isEnabled());
        String code = standIns.sdkServer.lastCode("13800001111");
        ((TextView) view(phone, "et_verify")).setText(code.equals("111111") ? "222222" : "111111");
        // Each click on a button that was used within the last second is preceded by pause,
        // because the fast-click guard would swallow it.
        pause();
        view(phone, "tv_login").performClick();
        assertTrue(StandIns.runUntil(() -> "wrong verify code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(phone.isShowing());
        ((TextView) view(phone, "et_verify")).setText(code);
        pause();
        view(phone, "tv_login").performClick();
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.size() == 1, 10000));
        String phoneAccount = SPUtils.getUserInfo().account;
        String token = SPUtils.getToken();
        // A phone login reports two 0 flags. In ChannelLoginTest these become "1, 0" for Facebook
        // and "0, 1" for Google.
        assertEquals("nativeOnLoginSuccess(" + phoneAccount + ", " + token + ", 0, 0)", lastNative());
        // A successful login leaves no SDK dialog on screen.
        assertTrue(StandIns.shownDialogs().isEmpty());

        // Logout from the game: the server logs the token out, the game is told, the login dialog returns
        AwSDKAdapter.logout();
        CustomDialog login = shown(LoginDialog.class);
        assertTrue(StandIns.runUntil(() -> standIns.sdkServer.accountOfToken(token) == null, 10000));
        // The log now holds two entries, the login success and this logout.
        assertEquals("nativeOnLogout(1)", lastNative());
        // Logout stores an empty token rather than removing it, hence the comparison with "".
        assertEquals("", SPUtils.getToken());

        // The saved phone account logs in again with the password that its login answer gave
        pause();
        view(login, "tv_login").performClick();
        // Three calls so far: the phone login, the logout and this second login.
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.size() == 3, 10000));
        assertEquals("nativeOnLoginSuccess(" + phoneAccount + ", " + SPUtils.getToken() + ", 0, 0)", lastNative());
        AwSDKAdapter.logout();
        login = shown(LoginDialog.class);

        // Visitor login from LoginDialog2, opened from the saved-account dialog
        assertEquals(Constants.ADID, Constants.OAID);
        view(login, "tv_other_login").performClick();
        login2 = shown(LoginDialog2.class);
        pause();
        clickType(login2, "Quick play");
        // Five calls: the two earlier ones plus the logout (4) and this visitor login (5).
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.size() == 5, 10000));
        String visitor = SPUtils.getUserInfo().account;
        assertFalse(visitor.equals(phoneAccount));
        // The visitor account is new and distinct from the phone account, and the server records
        // it with the type LOGIN_VISITOR.
        assertEquals("LOGIN_VISITOR", standIns.sdkServer.account(visitor).type);
        assertEquals("nativeOnLoginSuccess(" + visitor + ", " + SPUtils.getToken() + ", 0, 0)", lastNative());

        // Logout from the switch-account dialog
        String visitorToken = SPUtils.getToken();
        AwSDKAdapter.showSwitchAccountDialog();
        view(shown(SwitchAccountDialog.class), "tv_confirm").performClick();
        shown(LoginDialog.class);
        assertTrue(StandIns.runUntil(() -> standIns.sdkServer.accountOfToken(visitorToken) == null, 10000));
        assertEquals("nativeOnLogout(1)", lastNative());
        // Logout clears the current user, but both saved accounts, the phone one and the visitor
        // one, stay in the list, hence the size of 2.
        assertNull(SPUtils.getUserInfo());
        assertEquals(2, SPUtils.getUserInfoList().size());
    }
}
