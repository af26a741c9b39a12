/*
 * Drives the game's activity through login and AwSDKAdapter.enterGameMain against the SDK server
 * that StandIns starts, finding dialogs by walking StandIns.shownDialogs. The notice and two
 * banners are put on the server before the activity exists. Entering shows the notice, and closing
 * it with "not today" selected stores a check time. RankDialog then shows the banners in order
 * through its static rankIndex, and tapping a banner opens its jump page in FloatBallHelper's web
 * dialog. The static helpers shown, click and banner are reused by the other tests in this
 * package.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.zalnovio.sdk.bean.NoticeBean;
import com.zalnovio.sdk.bean.RankingBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.dialog.NoticeDialog;
import app.dialog.RankDialog;
import app.sdk.base.CustomDialog;
import standin.StandIns;

/** Entering the game main shows the server's notice, then the ranking banners in turn. */
@RunWith(RobolectricTestRunner.class)
public class EnterGameMainTest {

    /**
     * Returns the first shown dialog whose tag equals the class's full name, or null if none is
     * shown; so a dialog is found only if it was tagged with its class name.
     */
    static CustomDialog shown(Class<?> c) {
        for (CustomDialog d : StandIns.shownDialogs()) {
            if (d.tag.equals(c.getName())) return d;
        }
        return null;
    }

    static void click(Activity a, CustomDialog d, String id) {
        // The view id is looked up by resource name through ResourceUtil, so the name must exist
        // in the dialog's layout or findViewById returns null and the click throws.
        d.findViewById(ResourceUtil.getId(a, id)).performClick();
    }

    static RankingBean.DataBean banner(StandIns standIns, String page) {
        RankingBean.DataBean b = new RankingBean.DataBean();
        // The image is served by the same SDK server, so the banner's picture can load inside the
        // test.
        b.img_normal = standIns.sdkServer.baseUrl() + "img/" + page + ".png";
        b.jump_url = "https://pages.example/" + page;
        return b;
    }

    @Test
    public void noticeThenBannersInTurnAndBannerOpensItsPage() throws Exception {
        StandIns standIns = StandIns.start();
        // Fast login lets the activity log in by itself, without any user input.
        standIns.sdkServer.config.switch_data.is_fast_login = 1;
        NoticeBean.DataBean notice = new NoticeBean.DataBean();
        notice.type = "NORMAL";
        notice.freq = "EVERY_TIME";
        notice.title = "Maintenance";
        notice.content = "Servers restart at noon";
        standIns.sdkServer.notice = notice;
        standIns.sdkServer.ranking.add(banner(standIns, "rank0"));
        standIns.sdkServer.ranking.add(banner(standIns, "rank1"));
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The first native call recorded by the adapter's shadow marks the end of login; no notice
        // shows yet, since only enterGameMain asks for it.
        assertTrue(StandIns.runUntil(() -> !ShadowAwSDKAdapter.calls.isEmpty(), 30000));
        assertNull(shown(NoticeDialog.class));

        AwSDKAdapter.enterGameMain();
        assertTrue(StandIns.runUntil(() -> shown(NoticeDialog.class) != null, 10000));
        CustomDialog noticeDialog = shown(NoticeDialog.class);
        List<String> texts = StandIns.texts(noticeDialog);
        assertTrue(texts.toString(), texts.containsAll(List.of("Maintenance", "Servers restart at noon", "Don't show again today", "Got it")));
        // "Not today" is ticked before the close, so the close stores the check time asserted
        // next.
        click(activity, noticeDialog, "iv_select");
        click(activity, noticeDialog, "tv_exit");
        assertFalse(noticeDialog.isShowing());
        assertTrue(SPUtils.getLastCheckedTime() > 0);

        assertTrue(StandIns.runUntil(() -> shown(RankDialog.class) != null, 10000));
        assertEquals(0, RankDialog.rankIndex);
        ImageView picture = shown(RankDialog.class).findViewById(ResourceUtil.getId(activity, "iv_rank"));
        // The banner picture has to arrive from the server before the close; waiting up to 10 s
        // keeps the load from being cut short.
        assertTrue(StandIns.runUntil(() -> picture.getDrawable() != null, 10000));
        click(activity, shown(RankDialog.class), "iv_close");
        // Nothing is awaited here; the short run only lets the posted close and the next banner
        // finish, after which rankIndex has moved from 0 to 1.
        StandIns.runUntil(() -> false, 100);
        assertEquals(1, RankDialog.rankIndex);
        click(activity, shown(RankDialog.class), "iv_rank");
        StandIns.runUntil(() -> false, 100);
        // Tapping the second banner closes the rank dialog rather than moving on to another
        // banner.
        assertNull(shown(RankDialog.class));
        assertTrue(FloatBallHelper.get().webDialog.isShowing());
        // The opened URL is the banner's jump_url with a token query appended.
        assertTrue(shadowOf(FloatBallHelper.get().webView).getLastLoadedUrl().startsWith("https://pages.example/rank1?token="));

        // Entered again the same day: "not today" holds the notice back, the banners still show
        FloatBallHelper.get().webDialog.dismiss();
        // Static guards left set by the first entry are cleared, so that the second enterGameMain
        // starts from the same state as the first.
        NoticeDialog.requesting = false;
        RankDialog.isShowing = false;
        AwSDKAdapter.enterGameMain();
        assertTrue(StandIns.runUntil(() -> shown(RankDialog.class) != null, 10000));
        assertNull(shown(NoticeDialog.class));
        standIns.stop();
    }
}
