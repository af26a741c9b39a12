/*
 * Feeds three kinds of notice through the same entry path and checks each close. A JUMP notice
 * opens its button page with a token appended and stores no check time. CLOSE_SERVER shows "Exit
 * game" and ends the process. NORMAL with ONCE_PER_DAY hides "not today" but still stores the day.
 * A last entry with a banner shows that the notices left the rank dialogs free to follow.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.EnterGameMainTest.click;
import static org.cocos2dx.cpp.EnterGameMainTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalnovio.sdk.bean.NoticeBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.NoticeDialog;
import app.dialog.RankDialog;
import app.sdk.base.CustomDialog;
import standin.StandIns;

/** Notice types: JUMP opens its page without "not today", ONCE_PER_DAY stores the day, CLOSE_SERVER exits. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBranchesTest {

    /**
     * Puts the notice on the server, clears the request guard, enters the game and returns the
     * shown notice dialog. It fails with the type as its message if no dialog appears within 10 s.
     */
    private CustomDialog notice(StandIns standIns, String type, String freq) {
        NoticeBean.DataBean notice = new NoticeBean.DataBean();
        notice.type = type;
        notice.freq = freq;
        notice.title = type;
        notice.button_jump = "https://pages.example/news";
        standIns.sdkServer.notice = notice;
        // Cleared on every call so that each entry makes a fresh notice request.
        NoticeDialog.requesting = false;
        AwSDKAdapter.enterGameMain();
        assertTrue(type, StandIns.runUntil(() -> shown(NoticeDialog.class) != null, 10000));
        return shown(NoticeDialog.class);
    }

    @Test
    public void jumpOncePerDayAndCloseServer() throws Exception {
        StandIns standIns = StandIns.start();
        standIns.sdkServer.config.switch_data.is_fast_login = 1;
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(StandIns.runUntil(() -> !ShadowAwSDKAdapter.calls.isEmpty(), 30000));

        CustomDialog jump = notice(standIns, "JUMP", "ONCE_PER_DAY");
        // JUMP's close opens button_jump with a token appended.
        click(activity, jump, "tv_exit");
        assertFalse(jump.isShowing());
        assertTrue(shadowOf(FloatBallHelper.get().webView).getLastLoadedUrl().startsWith("https://pages.example/news?token="));
        // JUMP stores no check time even though its frequency is ONCE_PER_DAY.
        assertEquals(0, SPUtils.getLastCheckedTime());
        FloatBallHelper.get().webDialog.dismiss();

        CustomDialog close = notice(standIns, "CLOSE_SERVER", "EVERY_TIME");
        assertTrue(StandIns.texts(close).contains("Exit game"));
        // exitStatusOf catches the process exit from the click and returns 0.
        assertEquals("CLOSE_SERVER did not exit", 0, StandIns.exitStatusOf(() -> click(activity, close, "tv_exit")));
        assertEquals(0, SPUtils.getLastCheckedTime());

        CustomDialog once = notice(standIns, "NORMAL", "ONCE_PER_DAY");
        // ONCE_PER_DAY has no "not today" option; the close alone stores the day.
        assertFalse(StandIns.texts(once).contains("Don't show again today"));
        click(activity, once, "tv_exit");
        assertTrue(SPUtils.getLastCheckedTime() > 0);

        // no banners came after these notices; served now, the next entry shows them
        standIns.sdkServer.ranking.add(EnterGameMainTest.banner(standIns, "rank0"));
        AwSDKAdapter.enterGameMain();
        assertTrue(StandIns.runUntil(() -> shown(RankDialog.class) != null, 10000));
    }
}
