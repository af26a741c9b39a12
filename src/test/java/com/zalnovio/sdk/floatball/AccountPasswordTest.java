/*
 * Runs one long flow from the panel's bridge: bind a phone, fail a password change, reset the
 * password by a code sent to the bound phone, change it again, then log the saved account back in.
 * The package-level helpers shown, find, type, click and toasted are also used by
 * AccountPagesTest. They resolve ids through AwInSDK.mActivity and run the looper after each
 * click, so any toast has appeared by the time it is checked. The phone number 13800138000 ties
 * the bind step to the reset step.
 */
package com.zalnovio.sdk.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;

import org.cocos2dx.cpp.AwSDKAdapter;
import org.cocos2dx.cpp.ShadowAwSDKAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.dialog.AlterPasswordDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.ForgetPwdDialog;
import app.dialog.LoginDialog;
import app.login.JsBridge;
import app.sdk.base.CustomDialog;
import standin.StandIns;

/**
 * Bind phone, forgotten password (code to the bound phone) and change password, each
 * opened from the web panel's bridge; the changed password then logs the saved account in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

    /**
     * Waits up to 10 s for a dialog tagged with the class name, then returns it.
     */
    static CustomDialog shown(Class<?> page) {
        assertTrue(page.getName(), StandIns.runUntil(() -> find(page) != null, 10000));
        return find(page);
    }

    /**
     * Returns the first shown dialog whose tag equals the class name, or null when none is on
     * screen.
     */
    static CustomDialog find(Class<?> page) {
        for (CustomDialog d : StandIns.shownDialogs()) {
            if (d.tag.equals(page.getName())) return d;
        }
        return null;
    }

    /**
     * Sets the text directly, so no key events or click guards are involved.
     */
    static void type(CustomDialog d, String id, String text) {
        ((TextView) d.findViewById(ResourceUtil.getId(AwInSDK.mActivity, id))).setText(text);
    }

    static void click(CustomDialog d, String id) {
        d.findViewById(ResourceUtil.getId(AwInSDK.mActivity, id)).performClick();
        // Runs the looper for 300 ms after the click so that posted work and toasts have happened.
        StandIns.runUntil(() -> false, 300);
    }

    /**
     * Waits up to 10 s for the latest toast to equal the named string resource and returns the
     * outcome instead of failing, so the caller asserts it.
     */
    static boolean toasted(String name) {
        return StandIns.runUntil(() -> ResourceUtil.getString(name).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void bindPhoneThenResetAndChangePassword() throws Exception {
        StandIns standIns = StandIns.start();
        FloatPanelTest.startAndLogIn(standIns);
        String account = SPUtils.getUserInfo().account;
        JsBridge bridge = FloatPanelTest.openPanel();

        // Bind phone: a wrong code is refused by the server; the sent one binds
        FloatPanelTest.fromPage(bridge::bindPhone);
        CustomDialog bind = shown(BindPhoneDialog.class);
        type(bind, "et_phone", "13800138000");
        click(bind, "tv_send");
        assertTrue(toasted("aw_verify_is_send"));
        String code = standIns.sdkServer.lastCode("13800138000");
        // A code sure to differ from the one sent: 222222 if the real code is 111111, otherwise
        // 111111.
        type(bind, "et_verify", code.equals("111111") ? "222222" : "111111");
        click(bind, "tv_bind");
        StandIns.runUntil(() -> false, 1000);
        // After a second, the refused code has left the bind page open.
        assertTrue(bind.isShowing());
        type(bind, "et_verify", code);
        click(bind, "tv_bind");
        assertTrue(toasted("aw_bind_success"));
        assertFalse(bind.isShowing());
        FloatPanelTest.fromPage(bridge::bindPhone);
        // With the phone already bound, the bridge only toasts, and no bind page opens.
        assertTrue(toasted("aw_phone_is_bind"));
        assertTrue(find(BindPhoneDialog.class) == null);

        // Change refused: the new password typed twice differs
        FloatPanelTest.fromPage(bridge::changePassword);
        CustomDialog alter = shown(AlterPasswordDialog.class);
        // The current password is read from the stored user, so the refusal below comes only from
        // the two new passwords not matching.
        type(alter, "et_old_pw", SPUtils.getUserInfo().pwd);
        type(alter, "et_new_pw", "newpass1");
        type(alter, "et_again_pw", "newpass2");
        click(alter, "tv_alter");
        assertTrue(toasted("aw_pw_disagree_hint"));
        // The mismatch is caught on the device, so no password request reaches the server.
        assertFalse(standIns.sdkServer.calls().contains("api/v1/user/password"));

        // Forgotten, from the change page; the code goes to the bound phone
        click(alter, "tv_forget_pw");
        CustomDialog forget = shown(ForgetPwdDialog.class);
        // The phone field is hidden because the code goes to the bound phone, which is why the
        // code is read for the number bound above.
        assertEquals(View.GONE, forget.findViewById(ResourceUtil.getId(AwInSDK.mActivity, "et_phone")).getVisibility());
        click(forget, "tv_send");
        assertTrue(toasted("aw_verify_is_send"));
        type(forget, "et_verify", standIns.sdkServer.lastCode("13800138000"));
        type(forget, "et_new_pw", "forgot11");
        type(forget, "et_again_pw", "forgot11");
        click(forget, "tv_alter");
        assertTrue(toasted("aw_alter_pw_success"));
        // A successful reset closes both the reset page and the change page it was opened from.
        assertTrue(StandIns.runUntil(() -> !forget.isShowing() && !alter.isShowing(), 5000));

        // Changed with the old one, then the saved account logs in with the new one
        FloatPanelTest.fromPage(bridge::changePassword);
        CustomDialog alter2 = shown(AlterPasswordDialog.class);
        type(alter2, "et_old_pw", "forgot11");
        type(alter2, "et_new_pw", "newpass1");
        type(alter2, "et_again_pw", "newpass1");
        click(alter2, "tv_alter");
        assertTrue(toasted("aw_alter_pw_success"));
        assertFalse(alter2.isShowing());

        // Clearing the log means only the login below can satisfy the check that follows.
        ShadowAwSDKAdapter.calls.clear();
        AwSDKAdapter.logout();
        // This saved-account login succeeds only with the last password set, "newpass1", as the
        // class comment's flow expects.
        click(shown(LoginDialog.class), "tv_login");
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.stream()
                .anyMatch(c -> c.startsWith("nativeOnLoginSuccess(" + account + ",")), 10000));
        standIns.stop();
    }
}
