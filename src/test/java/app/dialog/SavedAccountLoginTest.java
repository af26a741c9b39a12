/*
 * Checks the start-up path in which a stored token is refused. Accounts are seeded on
 * standIns.sdkServer and saved users in SPUtils before AppActivity is built, and the test then
 * walks LoginDialog's saved-account list, the agreement tick, a password login and a token refresh
 * requested by the game. The static helpers saved, link, shown, view and pause are shared with
 * LoginDialog2Test and ChannelLoginTest. The order of the setup steps matters: accounts and saved
 * users must exist before the activity starts, because the start-up login reads them.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.util.ResourceUtil;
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

import java.util.Collections;

import app.sdk.base.CustomDialog;
import standin.StandIns;

/** Auto login with a stored token, and the saved-account login of LoginDialog. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountLoginTest {

    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /**
     * Builds a saved login record whose type is always LOGIN_VISITOR. A null token means there is
     * nothing to refresh, so the record can only be used through its password.
     */
    public static LoginResultBean.DataBean saved(String account, String alias, String pwd, String token) {
        LoginResultBean.DataBean bean = new LoginResultBean.DataBean();
        bean.account = account;
        bean.show_account = alias;
        bean.pwd = pwd;
        bean.type = "LOGIN_VISITOR";
        bean.token = token;
        return bean;
    }

    public static SdkConfigBean.DataBean.LinkBean link(String key, String url) {
        SdkConfigBean.DataBean.LinkBean link = new SdkConfigBean.DataBean.LinkBean();
        link.key = key;
        link.url = url;
        return link;
    }

    /**
     * Waits up to 30 s for a shown dialog whose tag equals the fully qualified class name, fails
     * with "<SimpleName> shown" otherwise, and returns the first match.
     */
    public static CustomDialog shown(Class<?> type) {
        assertTrue(type.getSimpleName() + " shown", StandIns.runUntil(() -> StandIns.shownDialogs().stream().anyMatch(d -> d.tag.equals(type.getName())), 30000));
        return StandIns.shownDialogs().stream().filter(d -> d.tag.equals(type.getName())).findFirst().get();
    }

    /**
     * Resolves the id by name in the dialog's own context. T is inferred from the assignment, so a
     * view of the wrong type fails with a ClassCastException at the caller.
     */
    public static <T extends View> T view(CustomDialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), name));
    }

    /** Waits past the dialogs' fast-click guard (1 s) with the main looper running. */
    public static void pause() {
        // 1100 ms leaves a 100 ms margin over the 1 s guard.
        StandIns.runUntil(() -> false, 1100);
    }

    @Test
    public void staleTokenFallsBackToSavedAccountsWhoseLoginNeedsTickAndRightPasswordThenTokenRefreshes() {
        standIns.sdkServer.config.link = Collections.singletonList(link("Agreement", "https://agreement.test/"));
        standIns.sdkServer.addAccount("alice", "pw-a").alias = "Ally";
        standIns.sdkServer.addAccount("bob", "pw-b");
        // Initialising the application and writing the saved users both happen before the activity
        // is built, so they are in place when the start-up login runs.
        AwInSDK.getInstance().initApplication(RuntimeEnvironment.getApplication());
        SPUtils.saveUserInfo(saved("alice", "Ally", "pw-a", null), 1);
        SPUtils.saveUserInfo(saved("bob", "bob", "pw-b", null), 1);
        // carol is saved last and is the only one with a token. She does not exist on the server,
        // so refreshing her token fails, and she is the account offered at start.
        SPUtils.saveUserInfo(saved("carol", "carol", "wrong", "stale-token"), 1);
        Robolectric.buildActivity(AppActivity.class).setup();

        // The stored token is refused, so the user is logged out and the saved accounts are offered
        CustomDialog dialog = shown(LoginDialog.class);
        assertTrue(standIns.sdkServer.calls().contains("api/v1/user/refresh_token"));
        assertEquals("", SPUtils.getToken());
        TextView account = view(dialog, "tv_account");
        assertEquals("carol", account.getText().toString());

        // a refused login keeps the dialog and shows the server's message
        view(dialog, "tv_login").performClick();
        assertTrue(StandIns.runUntil(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(dialog.isShowing());

        // the list: carol deleted, alice picked by her alias
        view(dialog, "rl_tag").performClick();
        RecyclerView list = view(dialog, "recyclerView");
        StandIns.runUntil(() -> list.getChildCount() == 3, 5000);
        // The list is newest first: carol, bob, alice. Row 0 is therefore carol, and after her
        // deletion the rows are bob and alice.
        list.getChildAt(0).findViewById(ResourceUtil.getId(dialog.getContext(), "iv_delete")).performClick();
        assertEquals(2, SPUtils.getUserInfoList().size());
        assertEquals(null, SPUtils.getUserInfo("carol"));
        StandIns.runUntil(() -> list.getChildCount() == 2, 5000);
        // Row 1 is now alice, and the account field shows her alias "Ally" rather than her account
        // name.
        list.getChildAt(1).performClick();
        assertEquals("Ally", account.getText().toString());
        // Picking an account also collapses the list.
        assertEquals(View.GONE, view(dialog, "nested_scroll_view").getVisibility());

        // the agreement tick is required
        pause();
        // The tick starts set, since carol's login reached the server, so this click clears it and
        // the one after the failed attempt sets it again.
        view(dialog, "iv_select").performClick();
        view(dialog, "tv_login").performClick();
        StandIns.runUntil(() -> false, 500);
        assertEquals("Please read and agree to the User Agreement", ShadowToast.getTextOfLatestToast());
        // The missing tick stops the login on the device, so nothing reaches the game.
        assertTrue(ShadowAwSDKAdapter.calls.isEmpty());

        view(dialog, "iv_select").performClick();
        view(dialog, "tv_login").performClick();
        assertTrue(StandIns.runUntil(() -> !ShadowAwSDKAdapter.calls.isEmpty(), 10000));
        String token = SPUtils.getToken();
        assertEquals("nativeOnLoginSuccess(alice, " + token + ", 0, 0)", ShadowAwSDKAdapter.calls.get(0));
        assertFalse(dialog.isShowing());
        // The account that logged in last moves to the front of the saved list.
        assertEquals("alice", SPUtils.getFirstUserInfo().account);

        // Login from the game: the stored token is refreshed and the game told the new one; a second
        // call while that refresh is on the wire starts none
        AwSDKAdapter.startLogin();
        // The second call comes while the first refresh is still on the wire, so it must start
        // nothing. The two native calls are therefore alice's login and this refresh, and the two
        // refresh_token requests are carol's at start and this one.
        AwSDKAdapter.startLogin();
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.size() == 2, 10000));
        StandIns.runUntil(() -> false, 500);
        assertEquals(2, ShadowAwSDKAdapter.calls.size());
        assertEquals(2, Collections.frequency(standIns.sdkServer.calls(), "api/v1/user/refresh_token"));
        assertFalse(token.equals(SPUtils.getToken()));
        assertEquals("nativeOnLoginSuccess(alice, " + SPUtils.getToken() + ", 0, 0)", ShadowAwSDKAdapter.calls.get(1));
        // The server maps the new token to alice, which shows the refresh replaced the token
        // rather than just storing a new string.
        assertEquals("alice", standIns.sdkServer.accountOfToken(SPUtils.getToken()).account);
    }
}
