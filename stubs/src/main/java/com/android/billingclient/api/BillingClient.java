package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing Library 4.x: BillingClient, with the Play store it talks to
 * kept in this process. Every requested product exists as an in-app product. A purchase flow
 * answers USER_CANCELED (the user left it unpaid) unless a test has called completeNextFlow:
 * then the flow completes with a Purchase made from the flow's params, signed with this store's
 * key (storePublicKey). Purchases stay owned until consumed: queryPurchasesAsync returns them and
 * a flow for an owned product answers ITEM_ALREADY_OWNED. Answers come on the main thread.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * These are static, so owned purchases and the signing key last only as long as the process;
     * the real Play store keeps purchases across launches.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean completeNextFlow;
    private static KeyPair storeKey;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build never checks for it; in Billing Library 4.x, build throws
         * unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Succeeds at once with no service to bind, and isReady is already true before the callback
     * runs; the real client becomes ready only when setup finishes, and setup can fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        // Every requested id is answered as existing, with only productId and type and no price or
        // title; the real store returns only products set up for the app.
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject()
                        .put("productId", sku).put("type", params.getSkuType()).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        String sku = params.skuDetails.getSku();
        BillingResult flowResult;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (isOwned(sku)) {
                flowResult = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (completeNextFlow) {
                completeNextFlow = false;
                Purchase purchase = makePurchase(params, activity.getPackageName());
                owned.add(purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                flowResult = result(BillingResponseCode.OK, "");
            } else {
                flowResult = result(BillingResponseCode.USER_CANCELED, "User canceled.");
            }
        }
        List<Purchase> delivered = purchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(flowResult, delivered));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onConsumeResponse(disconnected(), params.getPurchaseToken()));
            return;
        }
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    removed = owned.remove(purchase);
                    break;
                }
            }
        }
        BillingResult consumeResult = removed
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> listener.onConsumeResponse(consumeResult, params.getPurchaseToken()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        // skuType is ignored: every owned purchase comes back whatever type is asked for, whereas
        // the real client returns only purchases of that type.
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /** Not in the real library; only tests call it: the next purchase flow is paid and completes. */
    public static synchronized void completeNextFlow() {
        completeNextFlow = true;
    }

    /** Not in the real library; only tests call it: forgets owned purchases and a set completion. */
    public static synchronized void resetStore() {
        owned.clear();
        completeNextFlow = false;
    }

    /** Not in the real library: the store's public key (X.509, Base64) that signs purchases. */
    public static synchronized String storePublicKey() {
        return Base64.encodeToString(storeKey().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static boolean isOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase makePurchase(BillingFlowParams params, String packageName) {
        try {
            long now = System.currentTimeMillis();
            SecureRandom random = new SecureRandom();
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                            random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("packageName", packageName)
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseTime", now)
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
            if (params.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            if (params.obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            }
            String originalJson = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(storeKey().getPrivate());
            signer.update(originalJson.getBytes("UTF-8"));
            return new Purchase(originalJson, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized KeyPair storeKey() {
        if (storeKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                storeKey = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return storeKey;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }
}
