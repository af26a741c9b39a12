/*
 * Covers the account info page and the alias page, both opened through the panel's JsBridge after
 * FloatPanelTest logs a user in. The dialog helpers come from AccountPasswordTest, and StandIns is
 * started and stopped inside the test itself. The alias steps show that a local check refuses
 * input before any request reaches standIns.sdkServer, and that a saved alias appears when the
 * page is opened again.
 */
package com.zalnovio.sdk.floatball;

import static com.zalnovio.sdk.floatball.AccountPasswordTest.click;
import static com.zalnovio.sdk.floatball.AccountPasswordTest.shown;
import static com.zalnovio.sdk.floatball.AccountPasswordTest.toasted;
import static com.zalnovio.sdk.floatball.AccountPasswordTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.dialog.AccountInfoDialog;
import app.dialog.SetAliasDialog;
import app.login.JsBridge;
import app.sdk.base.CustomDialog;
import standin.StandIns;

/** Account info and account alias, opened from the web panel's bridge. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Test
    public void accountInfoCopiesAndAliasShowsAsAccount() throws Exception {
        StandIns standIns = StandIns.start();
        FloatPanelTest.startAndLogIn(standIns);
        String account = SPUtils.getUserInfo().account;
        JsBridge bridge = FloatPanelTest.openPanel();

        // Account info
        FloatPanelTest.fromPage(bridge::showHintMsg);
        CustomDialog info = shown(AccountInfoDialog.class);
        List<String> texts = StandIns.texts(info);
        // Takes the first text ending with the account, or "none"; the next assertion then fails
        // with the full text list when no such line exists.
        String accountLine = texts.stream().filter(t -> t.endsWith(account)).findFirst().orElse("none");
        assertTrue(texts.toString(), texts.contains(accountLine));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(Constants.CHANNEL_ID)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(Constants.OAID)));
        click(info, "tv_copy");
        assertTrue(toasted("aw_clipboard_is_copy"));
        ClipboardManager cm = (ClipboardManager) AwInSDK.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text begins with the account line followed by a line break, and the OAID
        // appears followed by a line break as well.
        assertTrue(copied, copied.startsWith(accountLine + "\n"));
        assertTrue(copied, copied.contains(Constants.OAID + "\n"));
        click(info, "iv_close");

        // Account alias: a blank in the alias is refused without a request; a good one becomes the account shown
        FloatPanelTest.fromPage(bridge::setAccountAlias);
        CustomDialog alias = shown(SetAliasDialog.class);
        // The space in "bad alias" is what gets it refused on the device, which is why no alias
        // request reaches the server.
        type(alias, "et_account_alias", "bad alias");
        click(alias, "tv_alter");
        assertTrue(toasted("aw_account_alias_error"));
        assertFalse(standIns.sdkServer.calls().contains("api/v1/user/alias"));
        type(alias, "et_account_alias", "hero7");
        click(alias, "tv_alter");
        assertTrue(toasted("aw_account_alias_set_success"));
        assertFalse(alias.isShowing());
        assertEquals("hero7", standIns.sdkServer.account(account).alias);
        FloatPanelTest.fromPage(bridge::setAccountAlias);
        // Reopening the page shows the saved alias after a full-width colon; shown is called
        // twice, once for the message and once for the check.
        assertTrue(StandIns.texts(shown(SetAliasDialog.class)).toString(),
                StandIns.texts(shown(SetAliasDialog.class)).stream().anyMatch(t -> t.endsWith("：hero7")));
        standIns.stop();
    }
}
