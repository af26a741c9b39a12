/*
 * Methods that page JavaScript calls through @JavascriptInterface. WebView runs them on its own
 * bridge thread, so anything that opens screens or dialogs is posted to MainLooper. The sync,
 * toast, report and roll-message methods run directly on that thread. Launch helpers use the
 * activity given to the constructor, several actions are guarded by SdkController.checkLoggedIn,
 * and user-data changes are written straight into the SPUtils user record.
 */
package app.login;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.zalnovio.sdk.bean.EventData;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.QueryUserInfoBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.floatball.floatballview.RollMsgView;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ProgressDialogUtil;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;

import app.sdk.base.ResponseCallback;

import java.util.HashMap;

import app.sdk.service.ApiClients;
import app.sdk.service.SdkTasks;
import app.sdk.core.SdkController;

import app.http.RxSchedulers;

import app.dialog.AccountInfoDialog;
import app.dialog.AlterPasswordDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.SetAliasDialog;
import app.dialog.SwitchAccountDialog;

/**
 * 提供给H5调用的Java方法
 */
public class JsBridge {
    /**
     * Context for browser, app, phone and mail launches; the no-argument constructor leaves it
     * null.
     */
    public Activity activity;

    public JsBridge() {
    }

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * 浏览器跳转
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        LogTool.d("aw_h5js", url);
        // Posted because this method runs on the WebView bridge thread and not on the main thread.
        MainLooper.getInstance().post(() -> launchBrowser(url));
    }

    /**
     * 拉起其他应用
     */
    @JavascriptInterface
    public void startApplication(String packageName, String linkUrl) {
        LogTool.d("aw_h5js", linkUrl);
        MainLooper.getInstance().post(() -> launchApplication(packageName, linkUrl));
    }

    /**
     * 电话
     */
    @JavascriptInterface
    public void startTel(String tel) {
        LogTool.d("aw_h5js", tel);
        MainLooper.getInstance().post(() -> dialTel(tel));
    }

    /**
     * 发送邮件
     */
    @JavascriptInterface
    public void sendEmail(String email) {
        LogTool.d("aw_h5js", email);
        MainLooper.getInstance().post(() -> sendEmailInternal(email));
    }

    /**
     * 显示悬浮球
     */
    @JavascriptInterface
    public void showFloatBall() {
        LogTool.d("aw_h5js");
        // The flag is set at once on the bridge thread, while the ball itself is shown later on
        // the main thread.
        FloatBallHelper.isClose = false;
        MainLooper.getInstance().post(() -> FloatBallHelper.get().showFloatBall());
    }

    /**
     * 隐藏悬浮球
     */
    @JavascriptInterface
    public void closeFloatBall() {
        LogTool.d("aw_h5js");
        FloatBallHelper.isClose = true;
        MainLooper.getInstance().post(() -> FloatBallHelper.get().hideFloatBall());
    }

    private void launchApplication(String packageName, String linkUrl) {
        //拉起其他应用
        Kits.App.startApplication(activity, packageName, linkUrl);
    }

    private void sendEmailInternal(String email) {
        Kits.App.startSystemEmail(activity, email);
    }

    private void launchBrowser(String url) {
        //拉起浏览器
        Kits.App.openBrowser(activity, url);
    }

    /**
     * 转换登录
     */
    @JavascriptInterface
    public void changeLogin() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            // Same guard as in changePassword and bindPhone: the action runs only when
            // checkLoggedIn returns false.
            if (SdkController.checkLoggedIn()) {
                return;
            }
            SwitchAccountDialog.show();
        });
    }

    /**
     * 显示通知提示信息
     */
    @JavascriptInterface
    public void showHintMsg() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> new AccountInfoDialog().show());
    }

    /**
     * 悬浮球回调
     */
    @JavascriptInterface
    public void callBackFloatUrl(String floatUrl) {
        // Only logs the URL; nothing is stored or acted on.
        LogTool.d("aw_h5js", floatUrl);
    }

    /**
     * 同步绑定手机
     */
    @JavascriptInterface
    public void syncBindPhone(String phone) {
        LogTool.d("aw_h5js");
        // Nothing changes when no user is saved.
        LoginResultBean.DataBean dataBean = SPUtils.getUserInfo();
        if (dataBean != null) {
            dataBean.is_bind_mobile = 1;
            // Masks the middle four digits of an eleven-digit run: 13812345678 becomes
            // 138****5678. Input with no run of eleven digits is stored unmasked.
            dataBean.mobile = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            SPUtils.saveUserInfo(dataBean);
        }
    }

    /**
     * 同步修改密码
     */
    @JavascriptInterface
    public void syncPassWord(String password) {
        LogTool.d("aw_h5js");
        LoginResultBean.DataBean dataBean = SPUtils.getUserInfo();
        if (dataBean != null) {
            // The password is stored in the user record exactly as the page sent it.
            dataBean.pwd = password;
            SPUtils.saveUserInfo(dataBean);
        }
    }

    /**
     * 弹出Toast
     */
    @JavascriptInterface
    public void toast(String msg) {
        LogTool.d("aw_h5js", msg);
        ToastUtil.toast(msg);
    }

    /**
     * 登录失效(token失效)处理
     */
    @JavascriptInterface
    public void loginFailure() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(JsBridge::onLoginLost);
    }

    /**
     * Static so it can be called without a bridge instance; it shows the lost-login toast before
     * logging out.
     */
    public static void onLoginLost() {
        ToastUtil.toast(ResourceUtil.getString("aw_login_lose"));
        SdkController.logout(2);
    }

    /**
     * 修改密码(sdk提供)
     */
    @JavascriptInterface
    public void changePassword() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            if (SdkController.checkLoggedIn()) {
                return;
            }
            new AlterPasswordDialog().showDialog();
        });
    }

    /**
     * 修改账号别名
     */
    @JavascriptInterface
    public void setAccountAlias() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> new SetAliasDialog().show());
    }

    private void dialTel(String tel) {
        //拨打电话
        Kits.App.startSystemTel(activity, tel);
    }

    /**
     * 手机绑定(sdk提供)
     */
    @JavascriptInterface
    public void bindPhone() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            if (SdkController.checkLoggedIn()) {
                return;
            }
            // The progress dialog is closed in onSuccess, before the bound check.
            ProgressDialogUtil.getInstance().show();
            //查询用户信息
            ResponseCallback<QueryUserInfoBean> callback = new ResponseCallback<QueryUserInfoBean>() {
                @Override
                public void onSuccess(QueryUserInfoBean data) {
                    ProgressDialogUtil.getInstance().close();
                    // A missing response or data body counts as not bound, and the bind dialog
                    // opens.
                    QueryUserInfoBean.DataBean dataBean = null;
                    if (data != null) {
                        dataBean = data.data;
                    }
                    //成功获取判断是否已绑定
                    if (dataBean != null && dataBean.is_bind_mobile == 1) {
                        ToastUtil.toast(ResourceUtil.getString("aw_phone_is_bind"));
                    } else {
                        BindPhoneDialog.show();
                    }
                }
            };
            HashMap<String, String> map = new HashMap<>();
            // The saved token identifies the user for the query.
            map.put("token", SPUtils.getToken());
            ApiClients.getUserService().queryUserInfo(map)
                    .compose(RxSchedulers.applySchedulers())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(callback);
        });
    }

    /**
     * 事件上报
     */
    @JavascriptInterface
    public void reportEvent(String json) {
        LogTool.d("aw_h5js", json);
        // JSON that fails to parse is logged and dropped, the same as JSON that parses to null.
        // The event is only saved here, never sent.
        EventData.EventsBean eventBean = null;
        try {
            eventBean = FastJsonUtils.toObj(json, EventData.EventsBean.class);
        } catch (Exception e) {
            LogTool.e(e);
        }
        if (eventBean == null) {
            LogTool.e("eventsBean is null!");
            return;
        }
        SPUtils.saveEventData(eventBean);
    }

    /**
     * 查询滚动消息
     */
    @JavascriptInterface
    public void queryRollMsg() {
        LogTool.d("aw_h5js");
        // Calls from the page while the roll message view is hidden are ignored.
        if (!RollMsgView.isShownFlag) {
            //滚动消息展示时才请求
            return;
        }
        SdkTasks.fetchRollMsg(true);
    }

}
