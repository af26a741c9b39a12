/*
 * Drives the float ball after a visitor login. The ball appears on the SDK's parent layout and
 * docks half hidden at the left after the sleep delay. A click opens the web panel with a URL
 * built from the configured menu plus token and language, and the ball answers the page's bridge
 * calls to hide and show it. The static helpers are shared with RollMsgTest: startAndLogIn must
 * run first, openPanel then yields the JsBridge, and fromPage calls that bridge off the main
 * thread before letting the main looper run. Finishing and re-showing the floats must still give a
 * page that loads.
 */
package com.zalnovio.sdk.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AwSDKAdapter;
import org.cocos2dx.cpp.ShadowAwSDKAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.JsBridge;
import floatview.FloatBall;
import standin.StandIns;

/** After login the float ball shows and docks; a click opens the web panel, which closes again. */
@RunWith(RobolectricTestRunner.class)
public class FloatPanelTest {

    /** Starts the app with a float ball and a panel page, and logs in as a visitor. */
    static void startAndLogIn(StandIns standIns) {
        // Fast login, the float ball and a menu URL that already has a query are set in the server
        // config before startup, so the SDK reads them at launch. Because of that existing query,
        // the SDK's parameters must be joined with '&', as the URL checks below require.
        standIns.sdkServer.config.switch_data.is_fast_login = 1;
        standIns.sdkServer.config.float_ball.is_float = 1;
        standIns.sdkServer.config.menu = "http://127.0.0.1:9/menu?x=1";
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waits up to 30 s for the first call the SDK makes to the game adapter, as recorded by
        // ShadowAwSDKAdapter, before the game's main entry is signalled.
        assertTrue(StandIns.runUntil(() -> !ShadowAwSDKAdapter.calls.isEmpty(), 30000));
        AwSDKAdapter.enterGameMain();
        // A condition that never holds makes runUntil simply run posted work for 200 ms, letting
        // the ball be added after enterGameMain.
        StandIns.runUntil(() -> false, 200);
    }

    /** Calls the page's bridge as the WebView does, on a thread of its own. */
    static void fromPage(Runnable call) throws InterruptedException {
        // The thread is joined before the looper runs, so whatever the bridge posts to the main
        // thread is executed by the runUntil that follows.
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        t.join();
        StandIns.runUntil(() -> false, 200);
    }

    /** Clicks the float ball; returns the bridge the panel's page calls. */
    static JsBridge openPanel() {
        FloatBallHelper.get().floatBall.ballView.performClick();
        StandIns.runUntil(() -> false, 200);
        // Reads the object registered under the name awsdk on the panel's WebView through its
        // Robolectric shadow; the cast fails if anything else is registered there.
        return (JsBridge) shadowOf(FloatBallHelper.get().webView).getJavascriptInterface("awsdk");
    }

    @Test
    public void ballShowsDocksAndOpensAndClosesPanel() throws Exception {
        StandIns standIns = StandIns.start();
        // is_sleep switches docking on; the wait below allows FloatBall.SLEEP_DELAY plus 3 s for
        // it. For a ball 100 px wide, the docked x is -50.
        standIns.sdkServer.config.switch_data.is_sleep = 1;
        startAndLogIn(standIns);
        FloatBallHelper helper = FloatBallHelper.get();
        ImageView ball = helper.floatBall.ballView;
        assertSame(AwInSDK.parentLayout, ball.getParent());
        assertEquals(View.VISIBLE, ball.getVisibility());
        // without an icon URL the ball shows the app's icon
        assertNotNull(ball.getDrawable());
        // idle: tucked half behind the left side
        assertTrue(StandIns.runUntil(() -> ball.getX() == -ball.getWidth() / 2f, FloatBall.SLEEP_DELAY + 3000));

        JsBridge bridge = openPanel();
        assertTrue(helper.webDialog.isShowing());
        // While the panel shows, the ball is GONE.
        assertEquals(View.GONE, ball.getVisibility());
        String url = shadowOf(helper.webView).getLastLoadedUrl();
        // The URL must begin with the menu URL, then '&token=' and the stored token, followed by
        // more parameters, and must end with the language. The url is passed as the failure
        // message so a mismatch prints it.
        assertTrue(url, url.startsWith("http://127.0.0.1:9/menu?x=1&token=" + SPUtils.getToken() + "&"));
        assertTrue(url, url.endsWith("&lang=" + Constants.LANG));

        // the page hides the ball and shows it again when asked
        fromPage(bridge::closeFloatBall);
        // Tapping float_layout in the panel dialog closes it. The ball stays GONE because the page
        // asked to hide it first.
        helper.webDialog.findViewById(ResourceUtil.getId(helper.webDialog.getContext(), "float_layout")).performClick();
        StandIns.runUntil(() -> false, 300);
        assertFalse(helper.webDialog.isShowing());
        assertEquals(View.GONE, ball.getVisibility());
        fromPage(bridge::showFloatBall);
        assertEquals(View.VISIBLE, ball.getVisibility());
        // Shown again through the bridge, the ball sits at x 0 rather than docked at minus half
        // its width.
        assertEquals(0f, ball.getX(), 0f);

        // the floats finished (their page destroyed): the ball opens a page that works
        helper.finishFloatBall();
        StandIns.runUntil(() -> false, 100);
        helper.showFloatBall();
        openPanel();
        // The panel reopened after finishFloatBall must use a WebView that was not destroyed, and
        // it loads the menu URL again.
        assertFalse(shadowOf(helper.webView).wasDestroyCalled());
        assertTrue(shadowOf(helper.webView).getLastLoadedUrl().startsWith("http://127.0.0.1:9/menu?x=1&token="));
        standIns.stop();
    }
}
