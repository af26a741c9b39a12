/*
 * Logs in with the server's no-network hint turned on, then takes the network away through the
 * shadow of the application's ConnectivityManager. While the activity is paused no hint appears.
 * After resume the hint appears only once the game has been active for a while. Its retry button
 * only shows a toast while still offline, and the dialog goes by itself when a connected network
 * is set.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.EnterGameMainTest.click;
import static org.cocos2dx.cpp.EnterGameMainTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnovio.sdk.AwInSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.dialog.NetworkHintDialog;
import standin.StandIns;

/** Logged in, game active, offline for the configured time: the hint shows; it goes when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHintTest {

    @Test
    public void hintShowsAfterConfiguredOfflineTimeAndGoesWhenOnline() throws Exception {
        StandIns standIns = StandIns.start();
        standIns.sdkServer.config.switch_data.is_fast_login = 1;
        standIns.sdkServer.config.is_no_network = 1;
        // The configured offline time; below, the hint must not come sooner than 2000 ms after
        // resume.
        standIns.sdkServer.config.arder.no_network_time = 3;
        // the hint's class is loaded before the game's activity is there
        assertNull(NetworkHintDialog.dialog);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Activity activity = controller.get();
        // The first recorded native call marks a finished login; the hint is only expected once
        // logged in.
        assertTrue(StandIns.runUntil(() -> !ShadowAwSDKAdapter.calls.isEmpty(), 30000));

        // offline while the game is in the background: no hint
        controller.pause();
        // The application's connectivity service is changed, not the activity's, since that is
        // where the SDK's AwInSDK.mApplication looks.
        ConnectivityManager cm = (ConnectivityManager) AwInSDK.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // 4500 ms is longer than the offline time, yet no hint shows while paused, so offline time
        // in the background does not count.
        assertFalse(StandIns.runUntil(() -> shown(NetworkHintDialog.class) != null, 4500));
        controller.resume();
        // The timer starts at resume: time spent offline before it must not shorten the wait for
        // the hint.
        long active = System.currentTimeMillis();
        assertTrue(StandIns.runUntil(() -> shown(NetworkHintDialog.class) != null, 10000));
        assertTrue(System.currentTimeMillis() - active >= 2000);

        // Retry while still offline only shows a toast; the dialog must stay open.
        click(activity, shown(NetworkHintDialog.class), "tv_regain");
        StandIns.runUntil(() -> false, 100);
        assertEquals("No network connection, please check your network", ShadowToast.getTextOfLatestToast());
        assertTrue(NetworkHintDialog.dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once connected, the dialog goes without any tap.
        assertTrue(StandIns.runUntil(() -> shown(NetworkHintDialog.class) == null, 5000));
    }
}
