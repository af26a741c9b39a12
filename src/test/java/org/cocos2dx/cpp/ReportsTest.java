package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.bean.SocketMessageEnums;
import com.zalnovio.sdk.bean.SocketMessageProtocol;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.login.JsBridge;
import app.sdk.core.SdkController;
import standin.ReportSocketServer;
import standin.StandIns;

/** Platform events, game reports over the socket, local events and the Adjust attribution. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each test begins with new servers and an empty record of
        // what they received.
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void reportsReachAdjustFirebaseSocketAndServers() throws Exception {
        // The config is edited before the activity is built, so the start-up already fetches these
        // values.
        SdkConfigBean.DataBean config = standIns.sdkServer.config;
        // With this switch set, the test expects login to finish with no dialog input: it only
        // waits for nativeOnLoginSuccess below.
        config.switch_data.is_fast_login = 1;
        config.adjust = new SdkConfigBean.DataBean.AdjustBean();
        config.adjust.client = new SdkConfigBean.DataBean.AdjustBean.ClientBean();
        config.adjust.client.AppToken = "app_tok";
        config.adjust.client.charge_ok = "tok_pay";
        // Map.of gives an immutable map, so it is copied into a HashMap; "game_pay" maps to the
        // token asserted on the tracked event below.
        config.adjust.dc = new HashMap<>(Map.of("game_pay", "tok_pay"));
        // a game report of an earlier run, never acked
        AwInSDK.getInstance().initApplication(RuntimeEnvironment.getApplication());
        // Stone 7 marks this saved report, so its resend can be told apart from the reports the
        // login sends.
        SPUtils.saveSocketData(new SocketMessageEnums.GameReportMsg(SdkController.getMsgId(), 7, "{\"n\":1}"));
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waits up to 30 s for the adapter shadow to record a login success, because the
        // "entersvr" report checked next comes from the login.
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess")), 30000));

        // game reports: the kept one is sent again on connect, the login sends "entersvr"; acks clear them
        assertTrue(StandIns.runUntil(() -> gameReports().stream().anyMatch(m -> m.stone == 7)
                && gameReports().stream().anyMatch(m -> ReportSocketServer.body(m).contains("entersvr"))
                && SPUtils.getSocketDataList().isEmpty(), 20000));

        // platform event: Adjust revenue (by the config's event token), Firebase
        AwSDKAdapter.platformEventReport("game_pay", "{\"amount\":\"4.99\",\"amount_unit\":\"USD\"}");
        // trackedEvents keeps events in the order tracked, so the last entry is the one this call
        // produced.
        AdjustEvent event = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("tok_pay", event.eventToken);
        // The JSON amount "4.99" arrives as revenue 4.99; the 0.001 tolerance covers the double
        // comparison.
        assertEquals(4.99, event.revenue, 0.001);
        assertEquals("USD", event.currency);
        List<FirebaseAnalytics.LoggedEvent> logged = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        // Firebase keeps the amount as the string from the JSON, not as a number.
        assertEquals("4.99", logged.get(logged.size() - 1).params.getString("amount"));
        // any other event: its values go to Adjust as callback parameters
        AwSDKAdapter.platformEventReport("level_up", "{\"level\":3}");
        event = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        // "level_up" has no entry in dc, so the event name itself becomes the Adjust token.
        assertEquals("level_up", event.eventToken);
        // The number 3 in the JSON is passed on as the string "3".
        assertEquals("3", event.callbackParameters.get("level"));

        // Adjust attribution (with fields left null) reported; the answer's channel id is taken
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        Adjust.setAttribution(attribution);
        // The attribution reaches the SDK server asynchronously, so the test waits up to 20 s for
        // the first report.
        assertTrue(StandIns.runUntil(() -> !standIns.sdkServer.adjustReports().isEmpty(), 20000));
        // Only network was set, and the report still carries it as "Organic".
        assertEquals("Organic", standIns.sdkServer.adjustReports().get(0).get("network"));
        // The expected id is the AW_CHANNEL_ID meta-data with "1" appended, so a match shows that
        // the answer's id replaced the manifest value.
        assertTrue(StandIns.runUntil(() -> Constants.CHANNEL_ID.equals(Kits.Package.getAppMetaData("AW_CHANNEL_ID") + "1"), 10000));

        // a local event of the web page's bridge is uploaded once, though the upload answers
        // later than the 3 s between runs, and then cleared
        standIns.sdkServer.eventDelayMs = 4000;
        new JsBridge(AwInSDK.mActivity).reportEvent("{\"event_name\":\"page_open\",\"event_time\":100}");
        // The event must arrive and the local store must be empty afterwards.
        assertTrue(StandIns.runUntil(() -> pageOpens() > 0 && SPUtils.getLocalEventList().isEmpty(), 20000));
        // The condition is never true, so this only lets 5 s pass, beyond the delayed answer and a
        // further run, for any duplicate upload to show.
        StandIns.runUntil(() -> false, 5000);
        assertEquals(1, pageOpens());
    }

    /**
     * Counts page_open entries across every upload the server received, so a second upload of the
     * same event would raise the count to 2.
     */
    private long pageOpens() {
        return standIns.sdkServer.events().stream().flatMap(e -> e.events.stream())
                .filter(b -> "page_open".equals(b.event_name)).count();
    }

    private List<SocketMessageProtocol> gameReports() {
        return standIns.socketServer.received(SocketMessageEnums.TYPE_GAME_REPORT);
    }
}
