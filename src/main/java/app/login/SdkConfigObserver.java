/*
 * Handles the SDK config response. The config is always saved, but applied only while the activity
 * is alive. On the first fetch it also starts billing and then either shows the splash ad or marks
 * the splash as done. The outer callback, if one was given, then gets the whole bean. On error
 * that callback takes the error instead. Only when there is none does this class toast and, on the
 * first fetch, offer to fetch again.
 */
package app.login;

import android.app.Activity;

import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.SPUtils;

import app.dialog.RegainConfigDialog;
import app.dialog.SplashAdDialog;
import app.sdk.base.ResponseCallback;

import app.http.ApiError;

import app.sdk.core.SdkController;

import payment.GooglePay;

/**
 * SDK配置请求回调
 * <p>
 * Saves and applies the fetched config, then hands the result on to the callback given to
 * SdkController.fetchSdkConfig, if any.
 */
public final class SdkConfigObserver extends ResponseCallback<SdkConfigBean> {
    public final ResponseCallback<SdkConfigBean> callback;
    /**
     * True when fetchSdkConfig showed the progress dialog, which is closed here.
     */
    public final boolean isInit;
    public final Activity activity;

    public SdkConfigObserver(ResponseCallback<SdkConfigBean> callback, boolean isInit, Activity activity) {
        this.callback = callback;
        this.isInit = isInit;
        this.activity = activity;
    }

    @Override
    public void onSuccess(SdkConfigBean bean) {
        if (isInit) {
            ProgressDialogUtil.getInstance().close();
        }
        SdkConfigBean.DataBean data = bean.data;
        //保存配置
        SPUtils.saveSdkConfig(data);
        //页面已销毁时不再应用配置
        if (!ContextUtil.isDestroy(activity)) {
            SdkController.applyConfig(data);
        }
        if (isInit) {
            SplashAdDialog.SDK_IS_READY = true;
            // Billing starts once the config has named the pay server, where unfinished
            // purchases are sent.
            GooglePay.initBillingClient(activity);
            if (data.adv != null) {
                new SplashAdDialog().showAd(data.adv);
            } else {
                // With no ad there is nothing to load, so the splash counts as loaded and
                // checkSdkReady is called straight away.
                SplashAdDialog.splashLoaded = true;
                SdkController.checkSdkReady();
            }
        }
        if (callback != null) {
            // Calls onResult rather than onSuccess, so a callback that overrides onResult sees the
            // bean first.
            callback.onResult(bean);
        }
    }

    @Override
    public void onError(ApiError error) {
        if (callback != null) {
            callback.onError(error);
        } else {
            // Only when there is no outer callback does the default close the progress dialog and
            // toast the message.
            super.onError(error);
            if (isInit) {
                RegainConfigDialog.showRegain();
            }
        }
    }
}
