/*
 * Drives in-app purchases through Play Billing and reports the results to AwInSDK.payListener,
 * Firebase, the events logger and Adjust. pay connects if needed and calls launchPurchase, which
 * queries the product, starts the billing flow with the SDK order id as profile id, and caches the
 * PayData as JSON under that id. Purchase updates arrive in handlePurchases, which reads that
 * cache back, records revenue, reports success and sends each purchase to notifyServer. After the
 * server answers, or after retries run out, the purchase is consumed and its cache entry removed.
 * On connect, initBillingClient replays purchases still owned one at a time, using the shared
 * static cursor consumeIndex.
 */
package payment;

import android.content.Context;
import android.os.Bundle;

import app.login.AdjustHelper;
import app.login.AnalyticsHelper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.PayData;
import com.zalnovio.sdk.callback.PayListener;
import com.zalnovio.sdk.util.Base64Util;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;

import app.facebooklogin.LoginCallbackHolder;
import app.sdk.service.ApiClients;
import app.sdk.base.ResponseCallback;
import app.sdk.base.ResponseData;
import app.http.ApiError;
import app.http.RxSchedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

/**
 * Google支付 utils
 */

public class GooglePay {

    /**
     * Order id and order number of the last launched flow. pay clears both, and the cancel and
     * error paths of handlePurchases report them.
     */
    public static String pendingOrderId = "";
    public static String pendingOrderNum = "";

    /**
     * The single client created by initBillingClient; pay and launchPurchase dereference it, so
     * initBillingClient must run first.
     */
    public static BillingClient billingClient;
    /**
     * Shared by the disconnect handlers in initBillingClient and pay, and reset to 0 once it
     * reaches 3.
     */
    public static int billingRetryCount;
    /**
     * Shared by all purchases. It allows three resends, and the fourth failure resets it to 0.
     */
    public static int notifyRetryCount;

    /**
     * Position in the purchase list being replayed. It advances after each server reply and resets
     * to 0 once it passes the end.
     */
    public static int consumeIndex;
    public static int unusedCount;


    /**
     * Reports the pending order number to the listener. It is empty if no flow was launched since
     * the last pay. Nothing happens without a listener.
     */
    public static void notifyCancel() {
        LogTool.w("callbackCancel：" + pendingOrderNum);
        PayListener listener = AwInSDK.payListener;
        if (listener == null) {
            return;
        }
        listener.onCancel(pendingOrderNum);
    }

    /**
     * The client is built once and then reused, with handlePurchases as update listener and
     * pending purchases enabled. A connection is started on every call.
     */
    public static synchronized void initBillingClient(final Context context) {
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.setListener(GooglePay::handlePurchases);
            builder.enablePendingPurchases();
            billingClient = builder.build();
        }

        if (billingClient != null) {
            LogTool.e("billingClient:" + billingClient.toString());
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // On connect, owned in-app purchases are fetched and replayed from
                        // consumeIndex. Purchases left unconsumed before are therefore sent to the
                        // server again.
                        billingClient.queryPurchasesAsync("inapp", (queryResult, list) -> {
                            if (Kits.Empty.check(list)) {
                                return;
                            }
                            processPurchases(null, list);
                        });
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Example: a first disconnect moves the counter 0→1 and a second 1→2, each
                    // scheduling a reconnect after 1000 ms. The third makes it 3, resets it to 0
                    // and stops reconnecting.
                    billingRetryCount++;
                    // 重连
                    LogTool.e("onBillingServiceDisconnected onError:重试" + billingRetryCount + "次");
                    if (billingRetryCount >= 3) {
                        billingRetryCount = 0;
                        return;
                    }
                    MainLooper.getInstance().postDelayed(() -> {
                        initBillingClient(context);
                    }, 1000);
                }
            });
        }

    }

    public static void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        String message = billingResult.getDebugMessage();
        // An empty or null list is reported as a cancel before the response code is read, whatever
        // that code is.
        if (purchases == null || purchases.size() <= 0) {
            notifyCancel();
            return;
        }
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                // Only PURCHASED items are handled in this loop; pending ones are skipped here.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));

                String orderId = "";
                AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                // launchPurchase set the profile id to the SDK order id, which is also the key of
                // the cached PayData.
                if (identifiers != null) orderId = identifiers.getObfuscatedProfileId();

                LogTool.w("callbackSuccess：" + orderId);

                String cache = SPUtils.getValue(orderId);
                PayData payData;
                // With no cached entry, a fresh PayData is used, so the values logged and reported
                // below are whatever a new PayData holds.
                if (!Kits.Empty.check(cache)) {
                    payData = FastJsonUtils.toObj(cache, PayData.class);
                } else {
                    payData = new PayData();
                }
                LogTool.w(FastJsonUtils.toJson(payData));

                AnalyticsHelper.initAnalytics();
                if (AnalyticsHolder.analytics != null) {
                    Bundle bundle = new Bundle();
                    String uid = "";
                    LoginResultBean.DataBean bean = SPUtils.getUserInfo();
                    if (bean != null) uid = bean.account;
                    bundle.putString("uid", uid);
                    bundle.putString("orderId", payData.getSdkOrderId());
                    bundle.putString("value", payData.amount);
                    bundle.putString("currency", payData.amount_unit);
                    AnalyticsHolder.analytics.logEvent("add_to_wishlist", bundle);
                }

                if (LoginCallbackHolder.eventsLogger != null) {
                    double amount = 0d;
                    try {
                        // An amount that cannot be parsed counts as 0, here and for Adjust below,
                        // so tracking carries on.
                        amount = Double.parseDouble(payData.amount);
                    } catch (Exception ignored) {
                    }
                    LoginCallbackHolder.eventsLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(payData.amount_unit));
                }

                AdjustEvent revenueEvent = new AdjustEvent(AdjustHelper.revenueEvent);
                double revenue = 0d;
                try {
                    revenue = Double.parseDouble(payData.amount);
                } catch (Exception ignored) {
                }
                revenueEvent.setRevenue(revenue, payData.amount_unit);
                Adjust.trackEvent(revenueEvent);

                PayListener listener = AwInSDK.payListener;
                if (listener != null)
                    listener.onSuccess(payData.orderNum, orderId, "PAY_GOOGLE");

                // The server call happens only after the listener has heard success. The purchase
                // is sent alone, with no list, so consumeIndex is not touched.
                processPurchases(purchase, null);
            }

        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // 返回用户取消或返回
            notifyCancel();
        } else {
            // 失败
            notifyFail(pendingOrderId, message);
        }
    }

    /**
     * The cached PayData is removed before the consume request is sent. Only a successful consume
     * result is logged.
     */
    public static void consumePurchase(Purchase purchase) {
        if (purchase == null) return;

        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        if (identifiers != null) {
            String orderId = identifiers.getObfuscatedProfileId();
            SPUtils.remove(orderId);
            LogTool.w("删除本地订单：" + orderId);
        }

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();

        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogTool.w("消耗成功");
            }
        });
    }

    /**
     * A single purchase goes straight to notifyServer. For a list, the item at consumeIndex is
     * sent, and notifyServer's callback advances the index and calls back in, so the items go in
     * sequence. Example with 2 items: index 0 is sent, then index 1. At index 2 the check 3 <= 2
     * fails and consumeIndex resets to 0.
     */
    public static void processPurchases(Purchase purchase, List<Purchase> purchases) {
        if (purchase != null) {
            notifyServer(purchase, null);
            return;
        }

        if (!Kits.Empty.check(purchases) && consumeIndex + 1 <= purchases.size()) {
            notifyServer(purchases.get(consumeIndex), purchases);
            return;
        }
        consumeIndex = 0;
    }

    /**
     * Queries details for the single goodsId as an in-app product. The progress dialog shown by
     * pay closes as soon as this reply arrives, whatever its result.
     */
    public static void launchPurchase(final PayData payData) {
        ArrayList<String> productList = new ArrayList<>();
        productList.add(payData.goodsId);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productList);
        builder.setType("inapp");

        billingClient.querySkuDetailsAsync(builder.build(), (billingResult, querySkuList) -> {
            ProgressDialogUtil.getInstance().close();

            String orderId = payData.getSdkOrderId();
            int code = billingResult.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                notifyFail(orderId, billingResult.getDebugMessage());
                return;
            }

            if (Kits.Empty.check(querySkuList)) {
                notifyFail(orderId, "Google下单失败,商品列表0");
                return;
            }

            BillingFlowParams.Builder purchaseRequest = BillingFlowParams.newBuilder();
            // Only the first returned product is used. The account id carries site_uid, and the
            // profile id carries the SDK order id, which handlePurchases reads back.
            purchaseRequest.setSkuDetails(querySkuList.get(0));
            purchaseRequest.setObfuscatedAccountId(payData.site_uid);
            purchaseRequest.setObfuscatedProfileId(orderId);

            BillingFlowParams purchaseParams = purchaseRequest.build();
            BillingResult launchBillingResult = billingClient.launchBillingFlow(AwInSDK.mActivity, purchaseParams);

            int responseCode = launchBillingResult.getResponseCode();
            // The order is marked pending and its PayData cached only when the flow launched. That
            // cache is what handlePurchases, notifyFail and consumePurchase later use.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                pendingOrderId = orderId;
                pendingOrderNum = payData.orderNum;
                SPUtils.save(orderId, FastJsonUtils.toJson(payData));
            } else {
                notifyFail(orderId, launchBillingResult.getDebugMessage());
            }
        });
    }

    /**
     * Toasts and logs even with no listener. The order number comes from the PayData cached for
     * orderId, or from a fresh PayData if none was cached.
     */
    public static void notifyFail(String orderId, String msg) {
        ToastUtil.toast(ResourceUtil.getString("aw_pay_fail"));
        LogTool.e("callbackFail:" + orderId + "  msg:" + msg);
        PayListener listener = AwInSDK.payListener;
        if (listener == null) {
            return;
        }
        PayData payData;
        String cache = SPUtils.getValue(orderId);
        if (!Kits.Empty.check(cache)) {
            payData = FastJsonUtils.toObj(cache, PayData.class);
        } else {
            payData = new PayData();
        }
        listener.onFail(payData.orderNum, orderId, msg, "PAY_GOOGLE");
    }

    /**
     * Sends the purchase's original JSON, Base64-encoded, with its signature. Both server success
     * and exhausted retries lead to consuming the purchase and moving on in the list.
     */
    public static void notifyServer(Purchase purchase, List<Purchase> purchases) {
        ResponseCallback<ResponseData> notifyCallback = new ResponseCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData response) {
                ProgressDialogUtil.getInstance().close();

                consumePurchase(purchase);
                if (!Kits.Empty.check(purchases)) {
                    consumeIndex++;
                    processPurchases(null, purchases);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Up to three resends, 1000 ms apart, each through processPurchases with this
                // purchase alone.
                if (notifyRetryCount < 3) {
                    notifyRetryCount++;
                    MainLooper.getInstance().postDelayed(() -> {
                        LogTool.e("通知服务端发货, 重试" + notifyRetryCount + "次");
                        processPurchases(purchase, null);
                    }, 1000);
                    return;
                }
                // After the fourth failure the purchase is consumed anyway and its cached PayData
                // removed.
                notifyRetryCount = 0;
                consumePurchase(purchase);
                if (!Kits.Empty.check(purchases)) {
                    consumeIndex++;
                    processPurchases(null, purchases);
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        // Callers here always pass a purchase; a null one would send empty params.
        if (purchase != null) {
            params.put("signedData", Base64Util.encode(purchase.getOriginalJson()));
            params.put("sign", purchase.getSignature());
        }

        ApiClients.getServerService().googlePayNotifyServer(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(notifyCallback);
    }

    /**
     * Shows the progress dialog and clears the pending order, so a cancel reported before the new
     * flow launches carries empty values. Requires billingClient to have been created by
     * initBillingClient.
     */
    public static void pay(PayData payData) {
        ProgressDialogUtil.getInstance().show();
        pendingOrderId = pendingOrderNum = "";
        if (billingClient.isReady()) {
            launchPurchase(payData);
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The dialog closes here, and launchPurchase closes it again when its query
                // returns.
                ProgressDialogUtil.getInstance().close();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    launchPurchase(payData);
                } else {
                    notifyFail(payData.getSdkOrderId(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Each retry reruns pay, which shows the dialog again and clears the pending order
                // again. The counter is shared with initBillingClient's handler.
                billingRetryCount++;
                // 重连
                LogTool.e("onBillingServiceDisconnected onError：重试" + billingRetryCount + "次");
                if (billingRetryCount >= 3) {
                    billingRetryCount = 0;
                    return;
                }
                MainLooper.getInstance().postDelayed(() -> {
                    pay(payData);
                }, 1000);
            }
        });
    }

}
