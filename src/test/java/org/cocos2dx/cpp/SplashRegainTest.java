package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.EnterGameMainTest.click;
import static org.cocos2dx.cpp.EnterGameMainTest.shown;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.LoginDialog2;
import app.dialog.RegainConfigDialog;
import app.dialog.SplashAdDialog;
import app.sdk.base.CustomDialog;
import standin.StandIns;

/** A failed config fetch offers the regain dialog, which refetches; the config's splash ad counts down, then start-up goes on. */
@RunWith(RobolectricTestRunner.class)
public class SplashRegainTest {

    @Test
    public void regainRefetchesThenSplashCountsDownThenLogin() throws Exception {
        StandIns standIns = StandIns.start();
        // The port is kept so the server can come back at the address the app already uses.
        int port = standIns.sdkServer.port();
        standIns.sdkServer.stop();
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(StandIns.runUntil(() -> shown(RegainConfigDialog.class) != null, 15000));
        CustomDialog regain = shown(RegainConfigDialog.class);

        // Restarted only after the regain dialog is up, so only the fetch started by the click can
        // succeed.
        standIns.sdkServer.start(port);
        SdkConfigBean.DataBean.AdvBean adv = new SdkConfigBean.DataBean.AdvBean();
        adv.img_normal = standIns.sdkServer.baseUrl() + "img/splash.png";
        adv.img_full = adv.img_normal;
        standIns.sdkServer.config.adv = adv;
        click(activity, regain, "tv_regain");
        assertTrue(StandIns.runUntil(() -> shown(SplashAdDialog.class) != null, 10000));
        // The regain dialog is gone, and the login dialog is held back while the splash shows.
        assertNull(shown(RegainConfigDialog.class));
        assertNull(shown(LoginDialog2.class));

        TextView skip = shown(SplashAdDialog.class).findViewById(ResourceUtil.getId(activity, "tv_skip"));
        // Waits up to 5 s for the countdown label to read "Skip 3s".
        assertTrue(StandIns.runUntil(() -> skip.getText().toString().equals("Skip 3s"), 5000));
        ImageView picture = shown(SplashAdDialog.class).findViewById(ResourceUtil.getId(activity, "iv_splash"));
        assertTrue(StandIns.runUntil(() -> picture.getDrawable() != null, 3000));
        // The login dialog stays away even after the picture has loaded.
        assertNull(shown(LoginDialog2.class));
        assertTrue(StandIns.runUntil(() -> shown(SplashAdDialog.class) == null, 5000));
        // Start-up goes on to the login dialog only after the splash has closed.
        assertTrue(StandIns.runUntil(() -> shown(LoginDialog2.class) != null, 5000));
        standIns.stop();
    }
}
