/*
 * Runs the game's pay from AwSDKAdapter.pay through the SDK server's order, Play Billing, the
 * server notify and the consume. Before the activity starts, a paid but unconsumed purchase of an
 * order unknown to the server is left in the store. Startup must recover it, with the refused
 * notify tried four times in all before the purchase is consumed. A pay with the flow left open
 * reports a cancel, and one with the flow completed reports success with the server's order
 * number.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalnovio.sdk.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.SdkServer;
import standin.StandIns;

/** The game's pay through the order, Play Billing, the server notify and the consume. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Notifies are counted by this exact path in the server's call log.
     */
    private static final String NOTIFY = "api/v1/pay/google/notify";

    private StandIns standIns;
    /**
     * The test's own billing client, apart from the game's, used to leave a purchase and to query
     * what is owned.
     */
    private BillingClient store;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        // The billing store is static, so it is cleared so that each test starts with no
        // purchases.
        BillingClient.resetStore();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void unfinishedPurchaseRefusedThenUnpaidAndPaidPayReachGame() throws Exception {
        standIns.sdkServer.config.switch_data.is_fast_login = 1;
        // Built but not yet set up, so the old purchase is in the store before the activity's own
        // billing starts.
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class);
        // A purchase left unfinished by an earlier run, of an order this server does not know.
        store = BillingClient.newBuilder(app.get()).setListener((r, p) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) { }
            @Override public void onBillingServiceDisconnected() { }
        });
        // completeNextFlow makes only the next launched flow end as paid.
        BillingClient.completeNextFlow();
        store.launchBillingFlow(app.get(), BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails("{\"productId\":\"gem_old\",\"type\":\"inapp\"}"))
                .setObfuscatedProfileId("SO-EARLIER").build());
        app.setup();

        // recovered at start: the server refuses the notify, three retries, then it is consumed
        assertTrue(StandIns.runUntil(() -> notifies() == 4 && owned().isEmpty(), 30000));
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess")), 30000));

        // unpaid: the order is made, the flow is left, the game hears the cancel
        AwSDKAdapter.pay("gem_1", "Gems", "4.99", "USD", "https://game.example/notify", "CP001", "r1", "s1", null);
        assertTrue(StandIns.runUntil(() -> ShadowAwSDKAdapter.calls.contains("nativeOnPayCancel(CP001)"), 20000));
        SdkServer.Order unpaid = standIns.sdkServer.orders().get(0);
        assertEquals("CP001", unpaid.params.get("orderNum"));
        // A null extras argument reaches the server as an empty parameter.
        assertEquals("", unpaid.params.get("extras_params"));
        // An unpaid order adds no notify, so the count stays at the four from recovery.
        assertTrue(!unpaid.paid && notifies() == 4);

        // paid by the test's own call: the game hears success, the server is notified, consumed
        BillingClient.completeNextFlow();
        AwSDKAdapter.pay("gem_1", "Gems", "4.99", "USD", "https://game.example/notify", "CP002", "r1", "s1", "x");
        // One notify more, from 4 to 5, together with an empty store, shows the new purchase was
        // notified and then consumed.
        assertTrue(StandIns.runUntil(() -> owned().isEmpty() && notifies() == 5, 20000));
        SdkServer.Order paid = standIns.sdkServer.orders().get(1);
        assertTrue(paid.paid);
        assertTrue(ShadowAwSDKAdapter.calls.contains("nativeOnPaySuccess(CP002, " + paid.orderNo + ", PAY_GOOGLE)"));
        // After success nothing is left stored under the order number.
        assertEquals("", SPUtils.getValue(paid.orderNo));
    }

    private int notifies() {
        return (int) standIns.sdkServer.calls().stream().filter(NOTIFY::equals).count();
    }

    /** The purchases the store holds unconsumed. */
    private List<Purchase> owned() {
        // The query answers through a callback, so its result is carried out in a reference and
        // polled for up to 5 s.
        AtomicReference<List<Purchase>> owned = new AtomicReference<>();
        store.queryPurchasesAsync("inapp", (r, list) -> owned.set(list));
        StandIns.runUntil(() -> owned.get() != null, 5000);
        return owned.get();
    }
}
