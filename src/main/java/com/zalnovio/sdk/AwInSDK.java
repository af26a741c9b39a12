/*
 * A single instance fronts the SDK, but all its state lives in static fields: the activity, the
 * application, the content layout and one listener of each kind. init and the setters overwrite
 * these fields. init must come first, since it fills Constants from the manifest and starts the
 * config fetch that login waits on. Calls that touch the UI are posted to the main looper. pay
 * signs its parameters before the order request, and event reports fan out to up to three
 * analytics services.
 */
package com.zalnovio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.zalnovio.sdk.bean.PayData;
import com.zalnovio.sdk.bean.SocketAddress;
import com.zalnovio.sdk.callback.DeviceIdListener;
import com.zalnovio.sdk.callback.ExitListener;
import com.zalnovio.sdk.callback.GameConfigDataCallback;
import com.zalnovio.sdk.callback.GameUserDataCallback;
import com.zalnovio.sdk.callback.LoginListener;
import com.zalnovio.sdk.callback.PayListener;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.HttpUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.SPUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.dialog.ExitDialog;
import app.dialog.NoticeDialog;
import app.dialog.PayHost;
import app.dialog.SplashAdDialog;
import app.dialog.SwitchAccountDialog;
import app.facebooklogin.FacebookLoginHelper;
import app.facebooklogin.LoginCallbackHolder;
import app.http.RxSchedulers;
import app.login.AdIdHelper;
import app.login.AdjustHelper;
import app.sdk.core.SdkController;
import app.sdk.service.ApiClients;
import app.sdk.service.PayResultCallback;
import app.sdk.service.SdkTasks;
import app.socket.config.SocketConfig;
import payment.AnalyticsHolder;
import payment.GoogleLogin;
import registry.DialogRegistry;
import socket.SocketManager;

/**
 * Entry point of the SDK for the game: init, login, logout, pay and event reports. The game side
 * (AwSDKAdapter) calls it through getInstance(); results come back through the listeners.
 */
public class AwInSDK {

    //Google登录的请求码，见 GoogleLogin.signIn
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 869;
    //loginVariousOperations 的 action
    public static final int ACTION_FACEBOOK = 1;
    /**
     * These are the values of the action argument of loginVariousOperations; any other value is
     * only logged.
     */
    public static final int ACTION_GOOGLE = 2;

    /**
     * Set by init; loginVariousOperations falls back to it when given no activity.
     */
    public static Activity mActivity;
    /**
     * Taken from initApplication, or from the activity in init if initApplication was not called
     * first.
     */
    public static Application mApplication;
    //悬浮球、跑马灯的父布局
    public static ViewGroup parentLayout;

    /**
     * There is one static listener of each kind, so a later setter replaces the earlier listener
     * for the whole SDK.
     */
    public static LoginListener loginListener;
    public static PayListener payListener;
    public static GameConfigDataCallback gameConfigDataCallback;
    public static GameUserDataCallback gameUserDataCallback;
    public static DeviceIdListener deviceIdListener;

    /**
     * Address of the report socket, a setting made before init. Without one no socket is started.
     */
    public static SocketAddress socketAddress;

    /**
     * The instance is built eagerly and the constructor is private, so getInstance always returns
     * this object.
     */
    private static final AwInSDK INSTANCE = new AwInSDK();

    private AwInSDK() {
    }

    public static AwInSDK getInstance() {
        return INSTANCE;
    }

    public void initApplication(Application application) {
        mApplication = application;
    }

    /**
     * Reads the app settings from the manifest, starts the device ids and the report socket, then
     * fetches the SDK config. Once the config is applied (SdkConfigObserver) billing starts, the
     * SDK is ready, the splash ad shows if the config has one, and start-up goes on to the login.
     */
    public void init(Activity activity) {
        mActivity = activity;
        if (mApplication == null) {
            mApplication = activity.getApplication();
        }
        // The activity's content view is looked up here only, so it changes only when init runs
        // again with another activity.
        parentLayout = activity.findViewById(android.R.id.content);

        // These are read from the manifest meta-data on every init, before anything that signs
        // requests or reports uses them.
        Constants.APP_ID = Kits.Package.getAppMetaData("AW_APP_ID");
        Constants.APP_KEY = Kits.Package.getAppMetaData("AW_APP_KEY");
        Constants.CHANNEL_ID = Kits.Package.getAppMetaData("AW_CHANNEL_ID");
        // Orientation is taken at init time only; a later rotation does not update it.
        Constants.IS_LANDSCAPE = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Constants.LANG = Locale.getDefault().getLanguage();

        AdIdHelper.fetchAdId();
        AdIdHelper.initOaid(activity);

        // The socket is created and started only when socketAddress was set before init. It uses
        // the default config, and the heartbeat is sent right after the start.
        if (socketAddress != null) {
            SocketManager socketManager = SocketManager.getInstance();
            socketManager.context = activity.getApplicationContext();
            socketManager.socket = SocketManager.registry.createSocket(socketAddress, SocketConfig.defaultConfig());
            socketManager.socket.start();
            SdkController.sendHeartBeat();
        }

        SdkController.fetchSdkConfig(true, null);
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setPayListener(PayListener listener) {
        payListener = listener;
    }

    public void setGameConfigDataCallback(GameConfigDataCallback callback) {
        gameConfigDataCallback = callback;
    }

    public void setGameUserDataCallback(GameUserDataCallback callback) {
        gameUserDataCallback = callback;
    }

    /**
     * A device id already known is delivered at once.
     */
    public void setDeviceIdListener(DeviceIdListener listener) {
        deviceIdListener = listener;
        // When the OAID is already known, the new listener is notified at once.
        if (!Kits.Empty.check(Constants.OAID)) {
            SdkController.notifyOaid();
        }
    }

    /**
     * Hands the Google sign-in result (request 869) to GoogleLogin, and every result to the
     * Facebook login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException for a failed sign-in. That case is only logged
                // with its status code, and GoogleLogin is not called.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                GoogleLogin.handleSignInAccount(account);
            } catch (ApiException e) {
                LogTool.e("Google登录失败：" + e.getStatusCode());
            }
        }
        // Every result is forwarded, whatever its request code, once a Facebook callback manager
        // exists.
        if (FacebookLoginHelper.callbackManager != null) {
            FacebookLoginHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs in with the stored token, as a visitor, or through the login dialog. Before the config
     * is ready nothing is done here: start-up logs in by itself once it is. A login under way (its
     * request's progress dialog, or an SDK dialog such as the login dialog or the splash on
     * screen) is left to finish.
     */
    public void startLogin() {
        // The call is posted, so the checks run on the main thread after its current work.
        MainLooper.getInstance().post(() -> {
            // Three conditions must all hold: the config is ready, no SDK dialog is registered,
            // and no progress dialog is showing. Otherwise the call is dropped, not queued for
            // later.
            if (SplashAdDialog.SDK_IS_READY && DialogRegistry.dialogs.isEmpty() && !ProgressDialogUtil.getInstance().isShowing()) {
                SdkController.loginWithLocalToken();
            }
        });
    }

    public void showSwitchAccountDialog() {
        SwitchAccountDialog.show();
    }

    /**
     * The exit dialog: cancel and confirm reach the listener, and confirm then ends the process.
     */
    public void showExitDialog(Activity activity, ExitListener listener) {
        MainLooper.getInstance().post(() -> new ExitDialog().showDialog(activity, listener));
    }

    public void logout() {
        SdkTasks.logoutWithServer(1);
    }

    /**
     * Facebook (action 1) or Google (action 2) login or binding; type is the mode of
     * FacebookLoginHelper.login / GoogleLogin.signIn (1 = silent login, 2 = sign out first).
     */
    public void loginVariousOperations(Activity activity, int action, int type) {
        // The activity is resolved before posting, so a null argument means the activity kept by
        // init.
        final Activity target = activity != null ? activity : mActivity;
        MainLooper.getInstance().post(() -> {
            switch (action) {
                case ACTION_FACEBOOK:
                    FacebookLoginHelper.login(target, type);
                    break;
                case ACTION_GOOGLE:
                    GoogleLogin.signIn(target, type);
                    break;
                default:
                    LogTool.e("unknown login action: " + action);
                    break;
            }
        });
    }

    /**
     * The game reached its main screen: notices may show now, and the float ball.
     */
    public void enterGameMain() {
        // The flag is set before the post, so code that runs in between already sees the game as
        // entered.
        Constants.IS_ENTER_GAME_MAIN = true;
        MainLooper.getInstance().post(() -> {
            NoticeDialog.requestNotice();
            FloatBallHelper.get().showFloatBall();
        });
    }

    /**
     * Creates the order on the pay server, signed like the other calls (md5 of the key-sorted
     * parameters plus APP_KEY), then PayResultCallback starts the Google payment of it.
     */
    public void pay(PayData payData) {
        // When checkLoggedIn returns true, no order is created here.
        if (SdkController.checkLoggedIn()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken());
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", Constants.CHANNEL_ID);
        params.put("pay_type", "PAY_GOOGLE");
        params.put("goodsId", payData.goodsId);
        params.put("goodsName", payData.goodsName);
        params.put("amount", payData.amount);
        params.put("amount_unit", payData.amount_unit);
        params.put("notify_url", payData.notify_url);
        params.put("orderNum", payData.orderNum);
        params.put("site_uid", payData.site_uid);
        params.put("ext", payData.ext);
        params.put("extras_params", payData.extras_params);
        // Unix time in seconds, as text. It is one of the signed parameters.
        params.put("time", System.currentTimeMillis() / 1000 + "");
        // Retrofit's @FieldMap refuses null values: a missing field is sent (and signed) empty.
        params.replaceAll((k, v) -> v == null ? "" : v);
        // The sign is computed before it is added, so it is not part of its own input. The
        // key-sorted parameters are joined by HttpUtil.getParamStr, APP_KEY is appended, and the
        // result is hashed with md5.
        String sign = MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY);
        params.put("sign", sign);

        // The order answer goes to app.dialog.PayResultCallback first, whose host is PayHost.
        app.dialog.PayResultCallback delegate = new app.dialog.PayResultCallback(new PayHost());
        // The progress dialog is shown on the main thread before the order request starts.
        MainLooper.getInstance().post(() -> {
            ProgressDialogUtil.getInstance().show();
            // The pay type passed to the callback matches the pay_type parameter of the order.
            ApiClients.getServerService().createOrder(params)
                    .compose(RxSchedulers.applySchedulers())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(new PayResultCallback(delegate, payData, "PAY_GOOGLE"));
        });
    }

    /**
     * Reports a game event to Adjust (an "amount"/"amount_unit" pair makes it a revenue event),
     * Firebase and Facebook. Values are sent as strings.
     */
    public void platformEventReport(String eventName, Map<?, ?> eventData) {
        // Adjust takes a string map, while Firebase and Facebook take a Bundle, so both are filled
        // from the same entries.
        Map<String, String> params = new HashMap<>();
        Bundle bundle = new Bundle();
        // A null eventData sends the event with no parameters.
        if (eventData != null) {
            for (Map.Entry<?, ?> e : eventData.entrySet()) {
                // String.valueOf turns a null value into the text null. Keys that print the same
                // collapse into one entry, and the later one wins.
                String value = String.valueOf(e.getValue());
                params.put(String.valueOf(e.getKey()), value);
                bundle.putString(String.valueOf(e.getKey()), value);
            }
        }
        // Adjust is always called. The other two are called only when their objects exist, so
        // events reported before then are not sent to them.
        AdjustHelper.trackEvent(eventName, params);
        if (AnalyticsHolder.analytics != null) {
            AnalyticsHolder.analytics.logEvent(eventName, bundle);
        }
        if (LoginCallbackHolder.eventsLogger != null) {
            LoginCallbackHolder.eventsLogger.logEvent(eventName, bundle);
        }
    }
}
