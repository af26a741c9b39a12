/*
 * Registers three callbacks on AwInSDK that append to one list, then starts the game's activity
 * with fast login against the servers StandIns runs. The socket server must receive a login
 * message, and the first native call must be nativeOnLoginSuccess with the account and token that
 * SPUtils stored. The user data, game config and device id must each reach their callback.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.SocketMessageEnums;
import com.zalnovio.sdk.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/** A login reaches the game; the socket's login answers and the device id reach the game callbacks. */
@RunWith(RobolectricTestRunner.class)
public class GameCallbacksTest {

    private StandIns standIns;

    /**
     * Each test gets freshly started servers.
     */
    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    /**
     * Runs even when a test fails, so the servers never carry over into the next test.
     */
    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void visitorFastLoginReachesGameAndLoginAnswersReachCallbacks() {
        standIns.sdkServer.config.switch_data.is_fast_login = 1;
        List<String> got = new ArrayList<>();
        // The callbacks are set before the activity is built, so no answer that comes during
        // startup is missed.
        AwInSDK.getInstance().setGameUserDataCallback(data -> got.add("user " + data));
        AwInSDK.getInstance().setGameConfigDataCallback(data -> got.add("config " + data));
        AwInSDK.getInstance().setDeviceIdListener(id -> got.add("device " + id));
        Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(StandIns.runUntil(() -> !standIns.socketServer.received(SocketMessageEnums.TYPE_LOGIN).isEmpty(), 30000));
        assertTrue(StandIns.runUntil(() -> !ShadowAwSDKAdapter.calls.isEmpty(), 5000));
        // The account and token are read back from SPUtils after login, so the native call must
        // carry exactly what was stored.
        assertTrue(ShadowAwSDKAdapter.calls.get(0).startsWith("nativeOnLoginSuccess(" + SPUtils.getUserInfo().account + ", " + SPUtils.getToken()));

        // the server answers the login with the user's game info and the game config
        assertTrue(StandIns.runUntil(() -> got.size() == 3, 10000));
        // Exactly three entries were waited for, one from each callback, so each check here stands
        // for a single call.
        assertTrue(got.contains("device " + Constants.OAID));
        assertTrue(got.contains("user {\"account\":\"" + SPUtils.getUserInfo().account + "\"}"));
        assertTrue(got.contains("config {\"app_id\":\"1001\",\"channel_id\":\"" + Constants.CHANNEL_ID + "\"}"));
    }
}
