package payment;

import android.content.Context;
import android.os.Bundle;

import app.login.AdjustHelper;
import app.login.AnalyticsHelper;

import com.adjust.sdk.h_2;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.n_2;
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

    public static String pendingOrderId = "";
    public static String pendingOrderNum = "";

    public static c_2 billingClient;
    public static int billingRetryCount;
    public static int notifyRetryCount;

    public static int consumeIndex;
    public static int unusedCount;


    public static void notifyCancel() {
        LogTool.w("callbackCancel：" + pendingOrderNum);
        PayListener listener = AwInSDK.payListener;
        if (listener == null) {
            return;
        }
        listener.onCancel(pendingOrderNum);
    }

    public static synchronized void initBillingClient(final Context context) {
        if (billingClient == null) {
            c_2.a_2 builder = c_2.a(context);
            builder.a(GooglePay::handlePurchases);
            builder.b();
            billingClient = builder.a();
        }

        if (billingClient != null) {
            LogTool.e("billingClient:" + billingClient.toString());
            billingClient.a(new e_2() {
                @Override
                public void a(g_2 billingResult) {
                    if (billingResult.b() == 0) {
                        billingClient.a("inapp", (queryResult, list) -> {
                            if (Kits.Empty.check(list)) {
                                return;
                            }
                            processPurchases(null, list);
                        });
                    }
                }

                @Override
                public void a() {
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

    public static void handlePurchases(g_2 billingResult, List<j_2> purchases) {
        String message = billingResult.a();
        if (purchases == null || purchases.size() <= 0) {
            notifyCancel();
            return;
        }
        int code = billingResult.b();
        if (code == 0) {
            for (j_2 purchase : purchases) {
                if (purchase.c() != 1) continue;
                ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));

                String orderId = "";
                a_2 orderIdsObj = purchase.a();
                if (orderIdsObj != null) orderId = orderIdsObj.a();

                LogTool.w("callbackSuccess：" + orderId);

                String cache = SPUtils.getValue(orderId);
                PayData payData;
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
                        amount = Double.parseDouble(payData.amount);
                    } catch (Exception ignored) {
                    }
                    LoginCallbackHolder.eventsLogger.a(BigDecimal.valueOf(amount), Currency.getInstance(payData.amount_unit));
                }

                h_2 revenueEvent = new h_2(AdjustHelper.revenueEvent);
                double revenue = 0d;
                try {
                    revenue = Double.parseDouble(payData.amount);
                } catch (Exception ignored) {
                }
                revenueEvent.a(revenue, payData.amount_unit);
                com.adjust.sdk.e_2.a(revenueEvent);

                PayListener listener = AwInSDK.payListener;
                if (listener != null)
                    listener.onSuccess(payData.orderNum, orderId, "PAY_GOOGLE");

                processPurchases(purchase, null);
            }

        } else if (code == 1) {
            // 返回用户取消或返回
            notifyCancel();
        } else {
            // 失败
            notifyFail(pendingOrderId, message);
        }
    }

    public static void consumePurchase(j_2 purchase) {
        if (purchase == null) return;

        a_2 orderIdsObj = purchase.a();
        if (orderIdsObj != null) {
            String orderId = orderIdsObj.a();
            SPUtils.remove(orderId);
            LogTool.w("删除本地订单：" + orderId);
        }

        com.android.billingclient.api.h_2.a_2 builder = com.android.billingclient.api.h_2.b();
        builder.a(purchase.d());
        com.android.billingclient.api.h_2 consumeParams = builder.a();

        billingClient.a(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.b() == 0) {
                LogTool.w("消耗成功");
            }
        });
    }

    public static void processPurchases(j_2 purchase, List<j_2> purchases) {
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

    public static void launchPurchase(final PayData payData) {
        ArrayList<String> productList = new ArrayList<>();
        productList.add(payData.goodsId);
        n_2.a_2 builder = n_2.c();
        builder.a(productList);
        builder.a("inapp");

        billingClient.a(builder.a(), (billingResult, querySkuList) -> {
            ProgressDialogUtil.getInstance().close();

            String orderId = payData.getSdkOrderId();
            int code = billingResult.b();
            if (code != 0) {
                notifyFail(orderId, billingResult.a());
                return;
            }

            if (Kits.Empty.check(querySkuList)) {
                notifyFail(orderId, "Google下单失败,商品列表0");
                return;
            }

            f_2.a_2 purchaseRequest = f_2.h();
            purchaseRequest.a(querySkuList.get(0));
            purchaseRequest.a(payData.site_uid);
            purchaseRequest.b(orderId);

            f_2 purchaseParams = purchaseRequest.a();
            g_2 launchBillingResult = billingClient.a(AwInSDK.mActivity, purchaseParams);

            int responseCode = launchBillingResult.b();
            if (responseCode == 0) {
                pendingOrderId = orderId;
                pendingOrderNum = payData.orderNum;
                SPUtils.save(orderId, FastJsonUtils.toJson(payData));
            } else {
                notifyFail(orderId, launchBillingResult.a());
            }
        });
    }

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
        listener.onFail(payData.orderNum, orderId, "PAY_GOOGLE", msg);
    }

    public static void notifyServer(j_2 purchase, List<j_2> purchases) {
        ResponseCallback<ResponseData> naListener = new ResponseCallback<ResponseData>() {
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
            public void onFailure(ApiError error) {
                if (notifyRetryCount < 3) {
                    notifyRetryCount++;
                    MainLooper.getInstance().postDelayed(() -> {
                        LogTool.e("通知服务端发货, 重试" + notifyRetryCount + "次");
                        processPurchases(purchase, null);
                    }, 1000);
                    return;
                }
                notifyRetryCount = 0;
                consumePurchase(purchase);
                if (!Kits.Empty.check(purchases)) {
                    consumeIndex++;
                    processPurchases(null, purchases);
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        if (purchase != null) {
            params.put("signedData", Base64Util.encode(purchase.b()));
            params.put("sign", purchase.e());
        }

        ApiClients.getServerService().googlePayNotifyServer(params)
                .a(RxSchedulers.io())
                .a(RxSchedulers.mainThread())
                .a(naListener);
    }

    public static void pay(PayData payData) {
        ProgressDialogUtil.getInstance().show();
        pendingOrderId = pendingOrderNum = "";
        if (billingClient.a()) {
            launchPurchase(payData);
            return;
        }

        billingClient.a(new e_2() {
            @Override
            public void a(g_2 billingResult) {
                ProgressDialogUtil.getInstance().close();
                if (billingResult.b() == 0) {
                    launchPurchase(payData);
                } else {
                    notifyFail(payData.getSdkOrderId(), billingResult.a());
                }
            }

            @Override
            public void a() {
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
