/*
 * Central static hub of the SDK: it applies the server configuration, runs login, logout and
 * auto-login, builds signed report payloads, and sends them over the shared socket. Shared state
 * lives in static flags here and in static fields of Constants, SPUtils, FloatBallHelper and
 * ApiClients, so callers rely on their order. For example, applyConfig must run before
 * showLoginDialog, or isShowLogin is still false and no dialog appears. Callbacks to the game and
 * all dialog work are posted to the main looper, while the network check runs on a scheduled
 * executor. The RxJava-style helpers (addRequested, subtractRequested, reportError, rethrowFatal)
 * work alone and touch none of this state.
 */
package app.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.facebooklogin.FacebookLoginHelper;
import app.login.AdjustHelper;
import app.login.LoginCallback;
import app.login.LoginEvent;
import app.login.RandomIdGuard;
import app.login.SdkConfigObserver;
import app.login.VisitorBindHelper;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.ActiveReportData;
import com.zalnovio.sdk.bean.GameReportData;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.SdkConfigBean;
import com.zalnovio.sdk.bean.SocketMessageEnums;
import com.zalnovio.sdk.bean.SocketMessageProtocol;
import com.zalnovio.sdk.bean.SocketReportData;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.floatball.floatballview.RollMsgView;
import com.zalnovio.sdk.net.ApiService;
import com.zalnovio.sdk.ui.view.DockingView;
import com.zalnovio.sdk.util.AppExecutors;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.DeviceUtil;
import com.zalnovio.sdk.util.HttpUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.PermissionsUtil;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.SocketUtils;
import com.zalnovio.sdk.util.ToastUtil;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.snail.antifake.jni.PropertiesGet;

import payment.GoogleLogin;
import payment.GooglePay;

import app.sdk.base.ResponseCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import floatview.FloatBall;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import app.sdk.service.ApiClients;
import app.sdk.service.SdkTasks;

import registry.DialogRegistry;

import app.dialog.LoginDialog;
import app.dialog.LoginDialog2;
import app.dialog.NetworkHintDialog;
import app.dialog.NoticeDialog;
import app.dialog.RankDialog;
import app.dialog.SplashAdDialog;

import floatball.FloatBallState;
import app.socket.api.SocketClient;
import app.socket.api.Heartbeat;
import app.socket.reader.HeartbeatManager;
import app.http.RxSchedulers;
import socket.SocketManager;
import socket.SocketMessageHandler;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import state.GameState;

public class SdkController {

    /**
     * Set from the server switch in applyConfig; when false, showLoginDialog returns without
     * showing anything and checkSdkReady marks the splash as not skipped.
     */
    public static volatile boolean isShowLogin;
    /**
     * Set in applyConfig; when no local token exists, loginWithLocalToken posts a visitor
     * LoginEvent instead of opening the login dialog.
     */
    public static volatile boolean isFastLogin;

    /**
     * Set only inside the posted callback of notifyOaid, and only once a device-id listener
     * exists, so calls made before a listener is registered can still deliver later.
     */
    public static boolean oaidNotified;
    /**
     * True between onLoginResult and logout; checkSdkReady uses it to log out a session before
     * auto-login runs again.
     */
    public static volatile boolean isLoggedIn;
    public static volatile boolean isActive;
    public static volatile boolean isRoleReport;
    public static volatile boolean isClientAdReport;
    public static volatile boolean isNoNetwork;
    public static volatile boolean isCrashLog;
    /**
     * Gates the delayed body of reportActive; while false, the scheduled active report does
     * nothing.
     */
    public static volatile boolean isSdkReady;
    //没网时间
    public static volatile int noNetworkTime;
    //没网计数器
    public static volatile int noNetworkCounter;

    /**
     * Adds n to a shared request count without locks and returns the value before the add.
     * Long.MAX_VALUE is sticky and means unbounded, so it is never added to. For example 5 plus 3
     * stores 8 and returns 5.
     */
    public static long addRequested(AtomicLong requested, long n) {
        // Snapshot of the count read in this pass of the CAS loop; the loop retries if another
        // thread changed it in between.
        long current;
        long next;
        do {
            if ((current = requested.get()) == Long.MAX_VALUE) return Long.MAX_VALUE;
            next = current + n;
            // A negative sum means the long wrapped, so clamp to unbounded. This test assumes n
            // is not negative.
            if (next < 0) {
                next = Long.MAX_VALUE;
            }
        } while (!requested.compareAndSet(current, next));
        return current;
    }


    /**
     * Returns its argument unchanged, so it can be passed where an Observable transformer function
     * is expected without altering the stream.
     */
    public static <T> Observable<T> identity(Observable<T> observable) {
        return observable;
    }

    /**
     * Calls the supplier once and rejects a null result. Any throwable, checked or not, goes
     * through ExceptionHelper.wrapOrThrow, so callers only see Errors or unchecked exceptions.
     */
    public static Scheduler requireScheduler(Callable<Scheduler> callable) {
        try {
            Scheduler scheduler = callable.call();
            ObjectHelper.requireNonNull(scheduler, "Scheduler Callable result can't be null");
            return scheduler;
        } catch (Throwable t) {
            throw ExceptionHelper.wrapOrThrow(t);
        }
    }

    /**
     * The first check skips scheduling entirely. The same check is repeated after the 2 second
     * delay because a report may have been recorded in the meantime.
     */
    public static void reportActive() {
        if (!SPUtils.isNeedActiveReport()) {
            return;
        }
        MainLooper.getInstance().postDelayed(() -> {
            if (!isSdkReady) {
                return;
            }
            if (!PermissionsUtil.hasPermission) {
                return;
            }
            if (!SPUtils.isNeedActiveReport()) {
                return;
            }
            ActiveReportData activeReportData = new ActiveReportData();
            // Fills channel_id with "0" when the new bean leaves it empty, so the field is never
            // blank in the JSON.
            if (Kits.Empty.check(activeReportData.channel_id)) {
                activeReportData.channel_id = "0";
            }
            // Prefers the IMEI as device id and falls back to the OAID only when the IMEI is
            // empty.
            activeReportData.device_id = Kits.Empty.check(Constants.IMEI) ? Constants.OAID : Constants.IMEI;
            String carrier = DeviceUtil.getProvidersName();
            // Leaves carrier unset when DeviceUtil reports the "unknow" placeholder, so no fake
            // carrier name is sent.
            if (!carrier.equals("unknow")) {
                activeReportData.carrier = carrier;
            }
            WindowManager wm = (WindowManager) AwInSDK.mActivity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Screen size is written as width*height in pixels, for example "1080*2340".
            activeReportData.screen = outMetrics.widthPixels + "*" + outMetrics.heightPixels;
            String json = FastJsonUtils.toJson(activeReportData);
            SocketMessageEnums.ActiveReportMsg msg = new SocketMessageEnums.ActiveReportMsg(getMsgId(), json);
            dispatchSocketMessage(msg);
        }, 2000);
    }

    /**
     * The type is passed unchanged to the game's onLogout. This class uses 1 when checkSdkReady
     * resets a session and 2 when user info or the token is missing.
     */
    public static void logout(int type) {

        if (!SplashAdDialog.SDK_IS_READY) {
            LogTool.e("sdk not is ready!");
            return;
        }

        // 立即更改标志位
        NoticeDialog.requesting = false;
        // The flags are cleared synchronously, before any UI work, so code running before the
        // posted block already sees the logged-out state.
        RankDialog.isShowing = false;
        FloatBallHelper.isLastLoadFloatUrl = false;
        isLoggedIn = false;
        GoogleLogin.signOut();
        FacebookLoginHelper.logOut();
        SPUtils.logOut();
        notifyLoginResult(null, type);
        // Dismissing dialogs, closing the float windows and showing the login dialog touch views,
        // so they are posted to the main looper; a destroyed activity skips only the login dialog.
        MainLooper.getInstance().post(() -> {
            DialogRegistry.dismissAll();
            FloatBallHelper.get().closeAllFloat();
            Activity activity = AwInSDK.mActivity;
            if (ContextUtil.isDestroy(activity)) {
                return;
            }
            showLoginDialog(activity);
        });
    }

    public static void reportGameEvent(GameReportData reportData) {
        // Without stored user info there is no account to sign with, so the user is logged out
        // with type 2 and nothing is sent.
        LoginResultBean.DataBean userInfo = SPUtils.getUserInfo();
        if (userInfo == null) {
            logout(2);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("appid", Constants.APP_ID);
        map.put("channelid", Constants.CHANNEL_ID);
        map.put("imei", Constants.IMEI);
        map.put("imei2", Constants.IMEI2);
        map.put("oaid", Constants.OAID);
        map.put("openid", userInfo.account);
        map.put("eventtype", reportData.reportType);
        map.put("nickname", reportData.nickName);
        map.put("serverid", reportData.serverId);
        map.put("roleid", reportData.roleId);
        map.put("posttime", reportData.time);
        map.put("regtime", reportData.regTime);
        map.put("level", reportData.level);
        map.put("ext", reportData.ext);
        // The signature is the MD5 of app id, channel id, level, account and post time
        // concatenated in this fixed order with a trailing key; the server must rebuild the same
        // string, so the order cannot change.
        String sign = MD5Util.md5Encode(Constants.APP_ID + Constants.CHANNEL_ID + reportData.level + userInfo.account + reportData.time + "<SOCKET_SIGN_KEY>");
        map.put("sign", sign);
        SocketReportData socketReportData = new SocketReportData(FastJsonUtils.toJson(map));
        String json = FastJsonUtils.toJson(socketReportData);
        Random rand = new Random();
        // A random non-negative int is attached to the message, and the message is saved through
        // SPUtils before it is dispatched.
        int stone = rand.nextInt(Integer.MAX_VALUE);
        SocketMessageEnums.GameReportMsg sm = new SocketMessageEnums.GameReportMsg(getMsgId(), stone, json);
        SPUtils.saveSocketData(sm);
        dispatchSocketMessage(sm);
    }

    public static void onLoginResult(LoginResultBean.DataBean dataBean) {
        // User info is stored before anything else because sendLoginMsg and reportGameEvent read
        // it back from SPUtils a few lines later.
        SPUtils.saveUserInfo(dataBean, 1);
        isLoggedIn = true;
        notifyLoginResult(dataBean, 1);
        // Reopens the float ball for the new session in case it was closed during the previous
        // one.
        FloatBallHelper.isClose = false;
        FloatBallHelper.isGameClose = false;
        // pollingStarted ensures polling and the network checker start only once, however many logins
        // follow.
        if (!SdkTasks.pollingStarted) {
            SdkTasks.pollingStarted = true;
            SdkTasks.startRollMsgPolling();
            //开启定时器检查网络情况
            scheduleNetworkCheck();
        }
        sendLoginMsg();
        // With role reporting enabled, an "entersvr" event is sent with both post time and
        // registration time set to the current Unix time in seconds.
        if (isRoleReport) {
            GameReportData reportData = new GameReportData();
            reportData.reportType = "entersvr";
            reportData.time = System.currentTimeMillis() / 1000;
            reportData.regTime = System.currentTimeMillis() / 1000;
            reportGameEvent(reportData);
        }
    }

    /**
     * Copies the config into static fields. Steps later in the method read fields set earlier, for
     * example FloatBallHelper.init runs after the float and icon settings, so the order matters.
     */
    public static void applyConfig(SdkConfigBean.DataBean dataBean) {

        Constants.IS_SHOW_FIRST_START_DIALOG = dataBean.is_privacy_modal == 1;
        Constants.LOGIN_TYPE_LIST1 = dataBean.login_type1;
        Constants.LOGIN_TYPE_LIST2 = dataBean.login_type2;
        Constants.LINK_DATA_LIST = dataBean.link;
        Constants.PAY_TYPE_LIST = dataBean.pay_type;
        Constants.KEFU_BEAN = dataBean.kefu;
        // The channel id is the manifest meta-data value with the server channel id appended as
        // text, for example "10" and "5" give "105".
        Constants.CHANNEL_ID = Kits.Package.getAppMetaData("AW_CHANNEL_ID") + dataBean.channel_id;
        SdkConfigBean.DataBean.SwitchBean switchBean = dataBean.switch_data;
        if (switchBean != null) {
            FloatBall.isSleep = switchBean.is_sleep == 1;
            isFastLogin = switchBean.is_fast_login == 1;
            isShowLogin = switchBean.is_show_login == 1;
            VisitorBindHelper.isBindVisitor = switchBean.is_bind_visitor == 1;
        }
        SdkConfigBean.DataBean.FloatBallBean floatBallBean = dataBean.float_ball;
        if (floatBallBean != null) {
            FloatBallHelper.isShowFloat = floatBallBean.is_float == 1;
            FloatBall.floatOffset = floatBallBean.float_offset;
        }
        SdkConfigBean.DataBean.IconBean iconBean = dataBean.icon;
        if (iconBean != null) {
            // A scale of zero or less falls back to 100. The icon set counts only when left,
            // middle and right are all non-empty; otherwise all three are blanked.
            FloatBall.iconScale = iconBean.scale <= 0 ? 100 : iconBean.scale;
            FloatBall.isIconStatus = !Kits.Empty.check(iconBean.left) && !Kits.Empty.check(iconBean.middle) && !Kits.Empty.check(iconBean.right);
            FloatBall.leftIcon = FloatBall.isIconStatus ? iconBean.left : "";
            FloatBall.midIcon = FloatBall.isIconStatus ? iconBean.middle : "";
            FloatBall.rightIcon = FloatBall.isIconStatus ? iconBean.right : "";
        }
        FloatBallHelper.FLOAT_URL = dataBean.menu;
        FloatBallHelper.NAME_AUTH_FLOAT_URL = dataBean.name_auth_menu;
        SdkConfigBean.DataBean.BroadcastBean broadcastBean = dataBean.broadcast;
        if (broadcastBean != null) {
            RollMsgView.topMarginDp = broadcastBean.height;
            RollMsgView.isShownFlag = broadcastBean.is_open == 1;
            // An existing roll message view is moved to the new top margin at once; a fresh view
            // is created again further down.
            RollMsgView rollMsgView = FloatBallState.instance.rollMsgView;
            if (rollMsgView != null) {
                rollMsgView.updateY();
            }
        }
        SdkConfigBean.DataBean.ArderBean arderBean = dataBean.arder;
        if (arderBean != null) {
            noNetworkTime = arderBean.no_network_time;
        }
        // Only the "Agreement" and "Privacy" link keys are used; entries with an empty key or URL
        // and any other keys are ignored.
        if (!Kits.Empty.check(Constants.LINK_DATA_LIST)) {
            for (SdkConfigBean.DataBean.LinkBean link : Constants.LINK_DATA_LIST) {
                final String key = link.key, value = link.url;
                if (Kits.Empty.check(key)) continue;
                if (Kits.Empty.check(value)) continue;
                if (key.equals("Agreement")) {
                    Constants.AGREEMENT_URL = value;
                } else if (key.equals("Privacy")) {
                    Constants.PRIVACY_URL = value;
                }
            }
        }
        SdkConfigBean.DataBean.DomainBean domainBean = dataBean.domain;
        if (domainBean != null) {
            // Replaces the base URLs that ApiClients uses for later user, pay and event requests.
            ApiClients.userServerUrl = domainBean.API_BASE_URL_PHP;
            ApiClients.apiServerUrl = domainBean.PAY_URL;
            ApiClients.eventServerUrl = domainBean.EVENT_URL;
        }
        SdkConfigBean.DataBean.PayNoBean payNoBean = dataBean.pay_no;
        if (payNoBean != null) {
            GooglePay.unusedCount = payNoBean.google;
        }
        SdkConfigBean.DataBean.AdjustBean adjustBean = dataBean.adjust;
        if (adjustBean != null) {
            SdkConfigBean.DataBean.AdjustBean.ClientBean client = adjustBean.client;
            if (client != null) {
                AdjustHelper.bootstrapEvent = client.bootstrap;
                AdjustHelper.registerEvent = client.reg;
                AdjustHelper.loginEvent = client.login;
                AdjustHelper.chargePageEvent = client.charge_page;
                AdjustHelper.revenueEvent = client.charge_ok;
                AdjustHelper.newPayAmountEvent = client.event_new_pay_amount;
                // The event names are assigned before initAdjust runs, so they are in place when
                // the tracker starts.
                AdjustHelper.initAdjust(client.AppToken);
            }
            AdjustHelper.eventTokenMap = adjustBean.dc;
        }

        SdkConfigBean.DataBean.LoginParamBean loginParamBean = dataBean.login_param;
        if (loginParamBean != null) {
            GoogleLogin.webClientId = loginParamBean.googleServerClientId;
        }
        isRoleReport = dataBean.is_role_report == 1;
        isClientAdReport = dataBean.is_client_ad_report == 1;
        isNoNetwork = dataBean.is_no_network == 1;
        isCrashLog = dataBean.is_crash_log == 1;

        LogTool.isDebug = !isShowLogin || dataBean.is_socket_log == 1;

        // Runs after the float ball, icon and URL fields above are set.
        FloatBallHelper.get().init();

        FloatBallState floatState = FloatBallState.instance;
        Activity activity = AwInSDK.mActivity;
        // A new RollMsgView is built only while the activity is alive; otherwise the previous
        // view, if any, stays in FloatBallState.
        if (!ContextUtil.isDestroy(activity)) {
            floatState.rollMsgView = new RollMsgView(activity);
        }
        SdkTasks.startEventReporting();
        // A docking value of 0 shows the DockingView on the current activity.
        if (dataBean.is_docking == 0) {
            new DockingView(AwInSDK.mActivity).show();
        }
    }

    /**
     * Writes the packed bytes straight to the socket and registers no reply handler, unlike
     * dispatchSocketMessage. The method lock and the lock on the SocketManager keep concurrent
     * senders from interleaving; with no socket the message is dropped.
     */
    public static synchronized void sendSocketMessage(SocketMessageProtocol msg) {
        SocketManager socketManager = SocketManager.getInstance();
        byte[] bs = msg.pack();
        synchronized (socketManager) {
            if (socketManager.getSocket() != null) {
                socketManager.socket.sendBytes(bs);
            }
        }
    }

    /**
     * A null error becomes a NullPointerException. Errors that are not the usual programming-error
     * types are wrapped in UndeliverableException. The result is printed and then passed to the
     * current thread's uncaught exception handler.
     */
    public static void reportError(Throwable error) {
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else if (!(error instanceof OnErrorNotImplementedException
                || error instanceof IllegalStateException
                || error instanceof NullPointerException
                || error instanceof IllegalArgumentException
                || error instanceof CompositeException)
        ) {
            error = new UndeliverableException(error);
        }
        error.printStackTrace();
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, error);
    }

    /**
     * Ensures a device id exists, signs the request parameters and subscribes SdkConfigObserver,
     * which receives the caller's callback, the init flag and the activity. A destroyed activity
     * aborts before any of this.
     */
    public static void fetchSdkConfig(boolean isInit, ResponseCallback<SdkConfigBean> response) {
        Activity activity = AwInSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) return;
        // Locking on RandomIdGuard.class lets only one thread at a time create and store a random
        // id.
        synchronized (RandomIdGuard.class) {
            boolean noOaid = Kits.Empty.check(Constants.OAID);
            // Once a random id has been used, OAID_IS_RANDOM_CREATE stays true, so later calls
            // keep the stored random id even if a real OAID turns up.
            if (noOaid || Constants.OAID_IS_RANDOM_CREATE) {
                Constants.OAID_IS_RANDOM_CREATE = true;
                String randomId = SPUtils.getRandomId();
                if (Kits.Empty.check(randomId)) {
                    // A UUID string is always 36 characters, so the first 8 hex digits are always
                    // replaced by "awsdksdk", leaving a 36-character id that starts "awsdksdk-".
                    randomId = UUID.randomUUID().toString();
                    if (randomId.length() > 8) {
                        randomId = "awsdksdk" + randomId.substring(8);
                    }
                }
                SPUtils.setRandomId(randomId);
                Constants.OAID = randomId;
                notifyOaid();
                LogTool.e("设备码为空：随机生成：" + randomId);
            }
        }
        Map<String, Object> map = new HashMap<>();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        map.put("app_id", Constants.APP_ID);
        map.put("channel_id", Constants.CHANNEL_ID);
        map.put("time", timeStamp);
        boolean emulator = EmulatorDetectUtil.isEmulator(activity);
        map.put("is_simulator", emulator + "");
        map.put("os", "android");
        map.put("device_id", Constants.OAID);
        map.put("sdk_version", "1.3.4");
        map.put("package_name", DeviceUtil.getPackageName());

        Log.d(LogTool.TAG_PUBLIC, emulator ? "是模拟器" : "不是模拟器");
        // The parameters are sorted by key and joined by HttpUtil before APP_KEY is appended and
        // hashed; "sign" is added afterwards, so it is not part of its own input.
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(map));
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        // Only the initial fetch shows a progress dialog; the delayed refetch from
        // fetchConfigDelayed passes false.
        if (isInit) {
            ProgressDialogUtil.getInstance().show(ResourceUtil.getString("aw_get_game_config"));
        }
        // lazily create the API service once
        if (ApiClients.configService == null) {
            synchronized (ApiClients.class) {
                if (ApiClients.configService == null) {
                    ApiClients.configService = RxSchedulers.httpClient().build(ApiClients.baseUrl, true).create(ApiService.class);
                }
            }
        }
        ApiClients.configService.getSdkConfig(map).compose(RxSchedulers.applySchedulers()).compose(RxSchedulers.handleResult())
                .subscribe(new SdkConfigObserver(response, isInit, activity));
    }

    /**
     * Checks system properties in order (qemu flag, then "sdk" model, "unknown" manufacturer,
     * "generic" device, x86 ABI) and returns true at the first match. Only if none matches does it
     * read /proc/cpuinfo through a shell.
     */
    public static boolean isEmulator(Context context) {
        if ("1".equals(PropertiesGet.getString("ro.kernel.qemu"))) return true;
        if (!TextUtils.isEmpty(PropertiesGet.getString("ro.product.model"))
                && PropertiesGet.getString("ro.product.model").toLowerCase().contains("sdk")) {
            return true;
        } else if (!TextUtils.isEmpty(PropertiesGet.getString("ro.product.manufacturer"))
                && PropertiesGet.getString("ro.product.manufacturer").toLowerCase().contains("unknown")) {
            return true;
        } else if (!TextUtils.isEmpty(PropertiesGet.getString("ro.product.device"))
                && PropertiesGet.getString("ro.product.device").toLowerCase().contains("generic")) {
            return true;
        } else {
            if (!TextUtils.isEmpty(PropertiesGet.getString("ro.product.cpu.abi"))
                    && PropertiesGet.getString("ro.product.cpu.abi").contains("x86")) {
                return true;
            } else {
                // order first holds the shell command; after the read it is replaced by the
                // command's standard output.
                String[] command = {"cat /proc/cpuinfo"};
                String order = "";
                Process process = null;
                DataOutputStream os = null;
                StringBuilder result = null;
                StringBuilder stringBuilder = null;
                BufferedReader successResult = null;
                BufferedReader errorResult = null;

                try {
                    // An interactive shell is started and fed the command followed by "exit", so
                    // the shell ends and waitFor can return.
                    process = Runtime.getRuntime().exec("sh");
                    os = new DataOutputStream(process.getOutputStream());


                    for (int i = 0; i < 1; i++) {
                        order = command[i];
                        if (order != null) {
                            os.write(order.getBytes());
                            os.writeBytes("\n");
                            os.flush();
                        }
                    }

                    os.writeBytes("exit\n");
                    os.flush();
                    // The code waits for the shell to finish before it reads any of its output.
                    process.waitFor();
                    result = new StringBuilder();
                    stringBuilder = new StringBuilder();
                    successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                    String s;
                    // Output lines are joined without separators, which is enough for the
                    // substring test at the end.
                    while ((s = successResult.readLine()) != null) {
                        result.append(s);
                    }

                    while ((s = errorResult.readLine()) != null) {
                        stringBuilder.append(s);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Streams are closed and the process is destroyed even when the command
                    // failed.
                    try {
                        if (os != null) {
                            os.close();
                        }

                        if (successResult != null) {
                            successResult.close();
                        }

                        if (errorResult != null) {
                            errorResult.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (process != null) {
                        process.destroy();
                    }

                }

                // If an exception struck before result was created, order still holds the command
                // text, which contains neither "intel" nor "amd", so the method returns false.
                if (result != null) {
                    order = result.toString();
                }

                if (stringBuilder != null) {
                    stringBuilder.toString();
                }

                // A CPU description naming Intel or AMD counts as an emulator, since the checks
                // above already let ARM devices through.
                return !TextUtils.isEmpty(order) && (order.toLowerCase().contains("intel") || order.toLowerCase().contains("amd"));
            }
        }
    }

    /**
     * Rounds up to the next power of two: x = 5 gives x-1 = 4 with 29 leading zeros, so 1 << 3 =
     * 8; x = 8 also gives 8 and x = 1 gives 1. Results fit an int only for x up to 2^30.
     */
    public static int nextPowerOfTwo(int x) {
        return 1 << (32 - Integer.numberOfLeadingZeros(x - 1));
    }

    /**
     * Removes n from the request count and returns the new value, unlike addRequested, which
     * returns the old one. An unbounded count stays unbounded. For example 3 minus 5 reports "-2"
     * and stores 0.
     */
    public static long subtractRequested(AtomicLong requested, long n) {
        long current;
        long next;
        do {
            if ((current = requested.get()) == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            // A result below zero is reported through reportError and then clamped to 0 before the
            // CAS, so the stored count never goes negative.
            next = current - n;
            if (next < 0L) {
                reportError(new IllegalStateException("More produced than requested: " + next));
                next = 0L;
            }
        } while (!requested.compareAndSet(current, next));
        return next;
    }

    public static void autoLogin() {
        // Posted so the token check and any dialog it opens run on the main looper.
        MainLooper.getInstance().post(SdkController::loginWithLocalToken);
    }

    public static void showLoginDialog(final Activity activity) {
        // The progress dialog is closed even on the early returns below, so a pending spinner
        // never stays on screen.
        ProgressDialogUtil.getInstance().close();
        if (!SplashAdDialog.SDK_IS_READY) {
            LogTool.e("SDK_IS_READY false!");
            return;
        }
        if (!isShowLogin) return;
        // The choice between the two dialogs is made inside the posted block, so it uses the
        // account list stored at run time.
        MainLooper.getInstance().post(() -> {
            // Accounts stored before pick LoginDialog. Otherwise LoginDialog2 is shown.
            if (!Kits.Empty.check(SPUtils.getUserInfoList()))
                new LoginDialog().show(activity);
            else
                new LoginDialog2().show(activity);
        });
    }

    /**
     * A non-null bean reports login success; a null bean reports logout with the given type. The
     * listener is read on the main thread, and a missing listener is only logged.
     */
    public static void notifyLoginResult(LoginResultBean.DataBean dataBean, int type) {
        MainLooper.getInstance().post(() -> {
            if (AwInSDK.loginListener != null) {
                if (dataBean != null) {
                    AwInSDK.loginListener.onLoginSuccess(dataBean);
                } else {
                    AwInSDK.loginListener.onLogout(type);
                }
            } else {
                LogTool.e("LoginCallback is null !!!");
            }
        });
    }

    /**
     * Null messages and a missing socket are dropped without error. The reply handler is keyed by
     * the message type.
     */
    public static void dispatchSocketMessage(SocketMessageProtocol msg) {
        if (msg == null) {
            return;
        }
        int messageID = msg.getMsgId();
        LogTool.v("aw_socket", "上报msgId：" + messageID);
        SocketClient socket = SocketManager.getInstance().getSocket();
        if (socket == null) {
            return;
        }
        // The same message type is used for both handler arguments, so the socket waits for a
        // reply with the type that was sent.
        SocketMessageHandler handler = new SocketMessageHandler(msg.getMsgType(), msg.getMsgType());
        socket.trackEvent(handler);
        socket.send(msg);
    }

    /**
     * Only fatal JVM errors are rethrown: VirtualMachineError, ThreadDeath and LinkageError. Any
     * other throwable returns normally so the caller can handle it.
     */
    public static void rethrowFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else {
            if (t instanceof LinkageError) {
                throw (LinkageError) t;
            }
        }
    }

    /**
     * Converts the same four-byte array on every call, so the id does not change from one message
     * to the next.
     */
    public static int getMsgId() {
        return SocketUtils.byteArrayToInt(new byte[]{0, 0, 0, 18});
    }

    /**
     * Posted to the main looper; with no game config callback registered the data is dropped
     * without a log line.
     */
    public static void notifyGameConfig(String configData) {
        MainLooper.getInstance().post(() -> {
            if (AwInSDK.gameConfigDataCallback != null) {
                AwInSDK.gameConfigDataCallback.onSuccessResult(configData);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameConfigInfo：" + configData);
            }
        });
    }

    /**
     * Runs only when the server enabled it, and should be started once; onLoginResult guards the
     * call with pollingStarted.
     */
    public static void scheduleNetworkCheck() {
        if (!isNoNetwork) {
            return;
        }
        // Runs every second after a one-second initial delay, so noNetworkCounter counts
        // consecutive seconds without a network.
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> {
            if (ContextUtil.isDestroy(AwInSDK.mApplication)) {
                return;
            }
            //true 没网
            if (!Kits.isNetConnected(AwInSDK.mApplication) && !Kits.Empty.check(SPUtils.getToken())
                    && GameState.isActive) {
                // The counter grows only while the user has a token and the game is active. For
                // example, with noNetworkTime 5, ticks one to four return and the fifth tick shows
                // the hint; later offline ticks post show again every second.
                noNetworkCounter++;
                //先根据服务端配置的时间进行弹框
                if (noNetworkCounter < noNetworkTime)
                    return;
                MainLooper.getInstance().post(NetworkHintDialog::show);
            } else {
                // Any tick with a network, without a token or while the game is inactive resets
                // the count and posts a dismiss.
                noNetworkCounter = 0;
                MainLooper.getInstance().post(NetworkHintDialog::dismissDialog);
            }
        }, 1L, 1L, TimeUnit.SECONDS);
    }

    /**
     * The country code reaches the game on the main looper, and only if a user-data callback is
     * registered.
     */
    public static void notifyGameUserInfo(String countryCode) {
        MainLooper.getInstance().post(() -> {
            if (AwInSDK.gameUserDataCallback != null) {
                AwInSDK.gameUserDataCallback.onSuccessResult(countryCode);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameUseInfo：" + countryCode);
            }
        });
    }

    public static void fetchConfigDelayed() {
        // After 2.5 seconds the config is fetched again without a progress dialog and without a
        // caller callback.
        MainLooper.getInstance().postDelayed(() -> fetchSdkConfig(false, null), 2500);
    }

    /**
     * Returns true when the user is not logged in. In that case it has already shown a toast and
     * started logout type 2.
     */
    public static boolean checkLoggedIn() {
        if (Kits.Empty.check(SPUtils.getToken())) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            logout(2);
            return true;
        }
        return false;
    }

    /**
     * A stored token is refreshed through the user service and LoginCallback handles the answer.
     * Without a token the path depends on isFastLogin: visitor login or the login dialog.
     */
    public static void loginWithLocalToken() {
        String token = SPUtils.getLocalToken();
        if (!Kits.Empty.check(token)) {
            ProgressDialogUtil.getInstance().show();
            LoginCallback callback = new LoginCallback();
            HashMap<String, Object> map = new HashMap<>();
            map.put("token", token);
            map.put("machine_name", Build.MODEL);
            map.put("os", "android");
            map.put("imei", Constants.IMEI);
            map.put("imei2", Constants.IMEI2);
            map.put("oaid", Constants.OAID);
            map.put("android_id", DeviceUtil.getAndroidId());
            map.put("mac", DeviceUtil.getMac());
            map.put("app_id", Constants.APP_ID);
            map.put("sdk_version", "1.3.4");
            map.put("app_version", Kits.Package.getVersionName());
            // Emulator status comes from EmulatorDetectUtil here too, not from this class's own
            // isEmulator.
            boolean emulator = EmulatorDetectUtil.isEmulator(AwInSDK.mActivity);

            map.put("is_simulator", emulator + "");

            ApiClients.getUserService()
                    .refreshToken(map)
                    .compose(RxSchedulers.applySchedulers())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(callback);
        } else {
            if (isFastLogin) {
                ProgressDialogUtil.getInstance().show();
                // The progress dialog stays up while the posted visitor login event is handled.
                MainLooper.getInstance().post(new LoginEvent("LOGIN_VISITOR", true));
            } else {
                showLoginDialog(AwInSDK.mActivity);
            }
        }
    }

    /**
     * Only the first check runs before posting; the flag is set when a listener actually receives
     * the device id.
     */
    public static void notifyOaid() {
        if (oaidNotified) return;
        MainLooper.getInstance().post(() -> {
            if (AwInSDK.deviceIdListener != null) {
                oaidNotified = true;
                AwInSDK.deviceIdListener.onResult(Constants.OAID);
                Log.d(LogTool.TAG_PUBLIC, "notifyOAId：" + Constants.OAID);
            }
        });
    }

    /**
     * Packs the heartbeat once and gives the bytes to the heartbeat manager, which resends them
     * and recognises heartbeat replies through the matcher.
     */
    public static void sendHeartBeat() {
        SocketManager socketManager = SocketManager.getInstance();
        SocketMessageEnums.HeartBeatMsg msg = new SocketMessageEnums.HeartBeatMsg();
        byte[] bs = msg.pack();
        // A reply counts as a heartbeat when the first two bytes of its header, read as a
        // big-endian short, equal TYPE_HEART_BEAT.
        HeartbeatManager.PulseMatcher matcher = data -> ByteBuffer.wrap(data.getHeaderData()).getShort() == SocketMessageEnums.TYPE_HEART_BEAT;
        // Without a socket or heartbeat no heartbeat starts. The cast assumes the heartbeat is a
        // HeartbeatManager.
        if (socketManager.getSocket() != null) {
            Heartbeat heartbeat = socketManager.socket.getHeartbeat();
            if (heartbeat != null) {
                HeartbeatManager manager = (HeartbeatManager) heartbeat;
                manager.pulseData = bs;
                manager.pulseMatcher = matcher;
                // Data and matcher are set before start, so the first pulse already uses them.
                manager.pulseEnabled = true;
                manager.start();
            }
        }
    }

    /**
     * Runs only when the SDK is ready and the splash has loaded but not been skipped. Setting
     * splashSkipped to isShowLogin makes later calls pass this check only while the login dialog
     * is disabled.
     */
    public static void checkSdkReady() {
        if (SplashAdDialog.SDK_IS_READY && SplashAdDialog.splashLoaded && !SplashAdDialog.splashSkipped) {
            SplashAdDialog.splashSkipped = isShowLogin;
            // An existing session is logged out (type 1) before auto-login, so the game sees a
            // logout before the new login.
            if (isLoggedIn) {
                logout(1);
            }
            autoLogin();
        }
    }

    /**
     * Nothing is sent without stored user info. The payload is a SocketReportData built with no
     * arguments. It goes through sendSocketMessage; handlers wait for the 10086/10087 answers.
     */
    public static void sendLoginMsg() {
        LoginResultBean.DataBean userInfo = SPUtils.getUserInfo();
        if (userInfo == null) return;
        SocketReportData socketReportData = new SocketReportData();
        String json = FastJsonUtils.toJson(socketReportData);
        SocketMessageEnums.LoginMsg sm = new SocketMessageEnums.LoginMsg(getMsgId(), json);
        // The server answers a login with the game user info and the game config.
        SocketClient socket = SocketManager.getInstance().getSocket();
        if (socket != null) {
            // Both reply handlers are registered before the message is sent, so the server's
            // answers cannot arrive before anyone is waiting for them.
            socket.trackEvent(new SocketMessageHandler(SocketMessageEnums.TYPE_GAME_USER_INFO, SocketMessageEnums.TYPE_GAME_USER_INFO));
            socket.trackEvent(new SocketMessageHandler(SocketMessageEnums.TYPE_GAME_CONFIG, SocketMessageEnums.TYPE_GAME_CONFIG));
        }
        sendSocketMessage(sm);
    }
}
