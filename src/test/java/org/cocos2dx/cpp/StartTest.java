package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.SocketMessageEnums;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.dialog.LoginDialog2;
import app.dialog.LoginDialog2Test;
import app.dialog.SavedAccountLoginTest;
import app.login.AdIdHelper;
import app.sdk.service.ApiClients;
import standin.ReportSocketServer;
import standin.StandIns;

/** The start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void launchAppliesConfigAcksReportsAndShowsLoginDialog() {
        // a link without a key is passed over; the rest of the config still applies
        standIns.sdkServer.config.link = Collections.singletonList(SavedAccountLoginTest.link("", "https://nokey.test/"));
        Robolectric.buildActivity(AppActivity.class).setup();

        // Waits up to 30 s for any dialog; the first one shown must be the login dialog, recorded
        // under its class name as tag.
        assertTrue(StandIns.runUntil(() -> !StandIns.shownDialogs().isEmpty(), 30000));
        assertEquals(LoginDialog2.class.getName(), StandIns.shownDialogs().get(0).tag);
        // the game's own login calls while the dialog shows stack no second one
        AwSDKAdapter.startLogin();
        AwSDKAdapter.startLogin();
        // The condition is never true, so this only lets 300 ms pass, giving a second dialog time
        // to appear if one would.
        StandIns.runUntil(() -> false, 300);
        assertEquals(1, StandIns.shownDialogs().size());
        // the config's domains are used from now on
        assertEquals(standIns.sdkServer.baseUrl(), ApiClients.userServerUrl);
        assertEquals("1001", Constants.APP_ID);
        // first-start and active reports sent and acked, heartbeat running
        assertTrue(StandIns.runUntil(() -> !SPUtils.isNeedFirstStartReport() && !SPUtils.isNeedActiveReport(), 10000));
        // The first active report's body must carry the channel id the SDK holds now.
        assertTrue(ReportSocketServer.body(standIns.socketServer.received(SocketMessageEnums.TYPE_ACTIVE_REPORT).get(0))
                .contains("\"channel_id\":\"" + Constants.CHANNEL_ID + "\""));
        assertTrue(StandIns.runUntil(() -> !standIns.socketServer.received(SocketMessageEnums.TYPE_HEART_BEAT).isEmpty(), 10000));

        // the advertising id comes after the dialog (a random device id until then): the dialog
        // shown again offers the visitor login
        LoginDialog2Test.answerAdId();
        AdIdHelper.fetchAdId();
        assertTrue(StandIns.runUntil(() -> !Kits.Empty.check(Constants.ADID), 10000));
        // The dialog is closed first because a startLogin call made while one shows adds none, as
        // checked above.
        StandIns.shownDialogs().get(0).dismiss();
        AwSDKAdapter.startLogin();
        // Finding and clicking the "Quick play" entry is the check that the visitor login is now
        // offered.
        LoginDialog2Test.clickType(SavedAccountLoginTest.shown(LoginDialog2.class), "Quick play");
    }
}
