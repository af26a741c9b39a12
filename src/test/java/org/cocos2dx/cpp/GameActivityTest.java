/*
 * Tests how the game's activity passes platform events on. Connectivity broadcasts become native
 * network calls, which ShadowNetworkStateAdapter records together with the name of the thread they
 * ran on. GameState.isActive follows pause and resume. openHighlighted and closeHighlighted set
 * and clear the keep-screen-on flag. restartGame schedules an alarm and finishes the activity
 * before it ends the process.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

import standin.StandIns;
import state.GameState;

/** Network type to the game, keep-screen-on, restart, and the lifecycle reaching the SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void networkTypeReachesGame() throws Exception {
        StandIns standIns = StandIns.start();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; the game should be told type 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only waited for, not asserted; the full order of calls is checked below.
        StandIns.runUntil(() -> ShadowNetworkStateAdapter.calls.contains("nativeOnSetNetworkType(1)"), 5000);

        // No active network at all, which should give type 0 and then bad network true.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StandIns.runUntil(() -> ShadowNetworkStateAdapter.calls.contains("nativeOnSetBadNetwork(true)"), 5000));
        // Only the last three calls are compared, since the activity's own start may already have
        // reported calls before these broadcasts.
        int n = ShadowNetworkStateAdapter.calls.size();
        assertEquals(Arrays.asList("nativeOnSetNetworkType(1)", "nativeOnSetNetworkType(0)", "nativeOnSetBadNetwork(true)"),
                ShadowNetworkStateAdapter.calls.subList(n - 3, n));
        // native code hears of it on the GL thread, as the engine runs there
        assertEquals(Collections.nCopies(n, "GLThread"), ShadowNetworkStateAdapter.threads);
        standIns.stop();
    }

    @Test
    public void keepScreenOnPauseResumeAndRestart() throws Exception {
        StandIns standIns = StandIns.start();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // setup() resumes the activity, so the game is active before any pause.
        assertTrue(GameState.isActive);
        controller.pause();
        assertFalse(GameState.isActive);
        controller.resume();

        activity.openHighlighted();
        // The window flag is read only after queued main-looper work has run for 100 ms.
        StandIns.runUntil(() -> false, 100);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.closeHighlighted();
        StandIns.runUntil(() -> false, 100);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // restartGame ends the process: the exit is stopped here to see the relaunch it set up
        assertEquals(0, StandIns.exitStatusOf(activity::restartGame));
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm is what relaunches the game once the process has ended.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertTrue(activity.isFinishing());
        standIns.stop();
    }
}
