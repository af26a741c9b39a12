/*
 * Shared steps of the login flows. It takes an optional share code from the clipboard, builds the
 * signed parameter map that every login request sends, runs the work that follows a successful
 * login, and performs Facebook or Google channel logins. buildParams reads shareCode, the
 * visitor-bind flag, the saved token and the device ids in Constants, so those must be set first.
 * onLoginSuccess is the common end point for LoginRunnable and channelLogin.
 */
package app.login;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.ShareCodeData;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.DeviceUtil;
import com.zalnovio.sdk.util.HttpUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MD5Util;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;
import com.snail.antifake.jni.EmulatorDetectUtil;

import app.facebooklogin.FacebookLoginHelper;
import app.facebooklogin.LoginCallbackHolder;

import payment.AnalyticsHolder;
import payment.GoogleLogin;

import app.sdk.base.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import app.sdk.service.ApiClients;

import app.sdk.core.SdkController;

import app.http.ApiError;
import app.http.RxSchedulers;

import registry.DialogRegistry;

import app.dialog.NoticeDialog;

/**
 * 登录相关助手
 */
public class LoginHelper {
    public static boolean bindVisitor;
    /**
     * Stays empty until a share code is found; once it is set, the clipboard is never read again.
     */
    public static String shareCode = "";

    /**
     * 读取剪贴板中的分享码
     */
    public static void readClipboardShareCode() {
        if (!Kits.Empty.check(shareCode)) {
            return;
        }
        String text = Kits.App.getClipboardContent(AwInSDK.mActivity);
        if (Kits.Empty.check(text)) {
            return;
        }
        // Only text with the awsdk_share: prefix counts, and every occurrence of that text is
        // removed, so awsdk_share:AB12 gives AB12.
        if (text.startsWith("awsdk_share:")) {
            shareCode = text.replace("awsdk_share:", "");
        }
    }

    /**
     * 构建通用登录注册参数
     */
    public static HashMap<String, String> buildParams(String account, String phone, String password, String captcha, String loginType, int bindToken) {
        // Optional fields are added only when non-empty, then the fixed app and device fields,
        // then a sign over all of them.
        HashMap<String, String> postMap = new HashMap<>();
        if (!Kits.Empty.check(account)) {
            postMap.put("account", account);
        }
        if (!Kits.Empty.check(phone)) {
            postMap.put("phone", phone);
        }
        // The password goes out unhashed, under the key wx when loginType is empty and under
        // password otherwise.
        if (!Kits.Empty.check(password)) {
            //客户端不对密码进行MD5
            postMap.put(TextUtils.isEmpty(loginType) ? "wx" : "password", password);
        }
        // ext and bind_visitor are sent only along with a login type.
        if (!Kits.Empty.check(loginType)) {
            postMap.put("login_type", loginType);
            //这些标识只有loginType不为空的时候才进行添加
            if (!Kits.Empty.check(shareCode)) {
                postMap.put("ext", FastJsonUtils.toJson(new ShareCodeData(shareCode)));
            }
            if (VisitorBindHelper.isBindVisitor) {
                postMap.put("bind_visitor", "1");
            }
        }
        if (!Kits.Empty.check(captcha)) {
            // For the two channel login types the captcha slot carries the provider session id.
            // loginType must be non-null whenever captcha is set, because equals is called on it.
            postMap.put((loginType.equals("LOGIN_FIREGOOGLE") || loginType.equals("LOGIN_FIREFACEBOOK")) ? "session_id" : "captcha", captcha);
        }
        //需要时带上本地的token
        if (bindToken == 1) {
            // bindToken 1 adds the saved token; channelLogin passes its loginMode here, so silent
            // logins send the token.
            postMap.put("token", SPUtils.getToken());
        }
        postMap.put("sdk_version", "1.3.4");
        postMap.put("app_version", Kits.Package.getVersionName());
        postMap.put("app_id", Constants.APP_ID);
        postMap.put("imei", Constants.IMEI);
        postMap.put("imei2", Constants.IMEI2);
        postMap.put("oaid", Constants.OAID);
        postMap.put("android_id", DeviceUtil.getAndroidId());
        postMap.put("mac", DeviceUtil.getMac());
        postMap.put("isp", DeviceUtil.getProvidersName());
        postMap.put("machine_name", Build.MODEL);
        postMap.put("network", DeviceUtil.getNetworkType());
        postMap.put("os", "android");
        postMap.put("package_name", DeviceUtil.getPackageName());
        // A fresh timestamp in milliseconds makes each sign different.
        postMap.put("time", String.valueOf(System.currentTimeMillis()));
        // An empty channel id is sent as 0.
        postMap.put("channel_id", Kits.Empty.check(Constants.CHANNEL_ID) ? "0" : Constants.CHANNEL_ID);
        postMap.put("is_simulator", EmulatorDetectUtil.isEmulator(AwInSDK.mActivity) + "");
        // Sign: the parameters are sorted by key, joined by HttpUtil.getParamStr, APP_KEY is
        // appended, and the result is hashed with MD5. sign is added afterwards, so it is not part
        // of its own hash, and any field added later would go unsigned.
        Map<String, String> sortMap = Kits.sortMapByKey(postMap);
        String md5Str = MD5Util.md5Encode(HttpUtil.getParamStr(sortMap) + Constants.APP_KEY);
        postMap.put("sign", md5Str);
        return postMap;
    }

    /**
     * 处理登录成功逻辑
     */
    public static void onLoginSuccess(LoginResultBean.DataBean data) {
        // The user is stored first, then the float-ball page is reloaded and the login reported;
        // dialogs are dismissed before the float ball and the notice come up.
        SdkController.onLoginResult(data);
        //登录后重新加载一下
        FloatBallHelper.get().webViewReLoad();
        AnalyticsHelper.trackLogin(data);
        // Only new users (new_user == 1) also get the registration events: Facebook
        // complete-registration, Adjust registerEvent, and Firebase sign_up with uid and
        // registerType.
        boolean isNewUser = data.new_user == 1;
        if (isNewUser) {
            LogTool.w("");
            AnalyticsHelper.initAnalytics();
            if (LoginCallbackHolder.eventsLogger != null) {
                LoginCallbackHolder.eventsLogger.logEvent("fb_mobile_complete_registration");
            }
            AdjustHelper.trackEvent(AdjustHelper.registerEvent, null);
            if (AnalyticsHolder.analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", data.account);
                bundle.putString("registerType", data.type);
                AnalyticsHolder.analytics.logEvent("sign_up", bundle);
            }
        }
        DialogRegistry.dismissAll();
        //自动登录后必须使用的
        FloatBallHelper.get().showFloatBall();
        NoticeDialog.enabled = true;
        NoticeDialog.requestNotice();
    }

    /**
     * LOGIN_FIREFACEBOOK  LOGIN_FIREGOOGLE 使用登录
     *
     * @param loginType facebook/google
     * @param sessionId 令牌
     * @param loginMode 1-静默登录
     */
    public static void channelLogin(String loginType, String sessionId, int loginMode) {
        ProgressDialogUtil.getInstance().show();
        // Only sessionId and loginType are set; loginMode becomes bindToken, so silent mode also
        // sends the saved token.
        HashMap<String, String> map = buildParams("", "", "", sessionId, loginType, loginMode);
        ResponseCallback<LoginResultBean> callback = new ResponseCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean data) {
                ProgressDialogUtil.getInstance().close();
                LoginResultBean.DataBean bean = data.data;
                // Silent mode only saves the user with 2 and skips onLoginSuccess, so there are no
                // reports, float ball or notice.
                if (loginMode == 1) {
                    //静默登录
                    SPUtils.saveUserInfo(bean, 2);
                } else {
                    onLoginSuccess(bean);
                }
            }

            @Override
            public void onError(ApiError error) {
                handleError(error, true);
                //请求失败重置授权方法
                switch (loginType) {
                    // On failure the provider used is signed out; any other login type skips this
                    // step.
                    case "LOGIN_FIREFACEBOOK":
                        FacebookLoginHelper.logOut();
                        break;
                    case "LOGIN_FIREGOOGLE":
                        GoogleLogin.signOut();
                        break;
                }
            }
        };
        ApiClients.getUserService().channelLogin(map)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(callback);
    }

}
