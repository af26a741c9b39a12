/*
 * Keeps one shared helper that owns the floating ball and the full-screen web dialog the ball
 * opens. init builds the ball hidden inside AwInSDK.parentLayout and inflates the dialog layout.
 * Tapping the ball calls showWebDialog with FLOAT_URL, which builds the dialog and its WebView on
 * first use and reuses them after that. loadUrl adds the token, gravity, language and fixed
 * parameters before loading. Static flags set elsewhere, together with login state and the stored
 * token, decide whether showFloatBall may show the ball, and the ball is hidden while the dialog
 * is up and shown again when it closes.
 */
package com.zalnovio.sdk.floatball;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;

import app.login.JsBridge;

import app.sdk.core.SdkController;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.RankingBean;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.LogTool;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.SystemBarUtil;
import com.zalnovio.sdk.util.WebViewConfigUtil;

import app.sdk.base.CustomDialog;

import floatball.FloatBallState;

import java.util.List;

import floatview.FloatBall;

import app.dialog.RankDialog;

@Keep
public class FloatBallHelper {

    //悬浮球页面Url
    public static volatile String FLOAT_URL;

    //实名认证Url
    public static volatile String NAME_AUTH_FLOAT_URL;
    //排行榜列表，弹窗关闭时展示第一个未展示的排行
    public static volatile List<RankingBean.DataBean> rankList;
    /**
     * Must be true for init or showFloatBall to do anything; both log and return otherwise.
     */
    public static volatile boolean isShowFloat;
    /**
     * isClose and isGameClose each stop showFloatBall from showing the ball while either one is
     * true.
     */
    public static volatile boolean isClose;
    public static volatile boolean isGameClose;
    /**
     * The two-argument showDialog sets this to left in landscape or bottom in portrait, and
     * loadUrl sends it as the gravity parameter. It is null until a dialog has been built.
     */
    public static volatile String gravityUrlParam;

    /**
     * Created eagerly when the class loads, so the constructor captures AwInSDK.mActivity at that
     * moment; init refreshes it later.
     */
    private static final FloatBallHelper mFloatBallHelper = new FloatBallHelper();

    private Activity activity;

    private FloatBallHelper() {
        activity = AwInSDK.mActivity;
    }

    public View dialogLayout;

    public FloatBall floatBall;

    public CustomDialog webDialog;

    /**
     * True when the last full load was FLOAT_URL, so a repeat request for that page can reload
     * instead of building the URL again.
     */
    public static boolean isLastLoadFloatUrl = false;

    public WebView webView;

    public static FloatBallHelper get() {
        return mFloatBallHelper;
    }

    /**
     * Runs when the float_layout area is clicked: hides the dialog and brings the ball back,
     * subject to the checks in showFloatBall.
     */
    private void closeDialog() {
        if (webDialog != null) {
            webDialog.dismiss();
        }
        showFloatBall();
    }

    /**
     * Loads url into the WebView with query parameters appended, and does nothing when there is no
     * WebView or the url is empty.
     */
    private void loadUrl(String url) {
        if (webView == null) {
            LogTool.e("webView is null !!!");
            return;
        }
        if (Kits.Empty.check(url)) {
            LogTool.e("url is empty !!!");
            return;
        }

        boolean currentIsFloatUrl = url.equals(FLOAT_URL);
        // A repeat request for FLOAT_URL reloads the current page when the WebView already has
        // one, which keeps the parameters added the first time.
        if (currentIsFloatUrl && isLastLoadFloatUrl) {
            String lastUrl = webView.getUrl();
            if (!Kits.Empty.check(lastUrl)) {
                LogTool.e("上次加载的是悬浮球，reload：" + url);
                webView.reload();
                return;
            }

        }
        // Updated only when a full load follows, so a reload leaves it true.
        isLastLoadFloatUrl = currentIsFloatUrl;


        // A url with no query gets a ? added, and the separator then depends on whether a
        // parameter is already present: p becomes p?token=..., while p?a=1 becomes
        // p?a=1&token=....
        if (!url.contains("?")) {
            url = url + "?";
        }
        String tokenParam = "token=";
        String lang;

        if (url.contains("=")) {
            tokenParam = "&token=";
        }

        lang = "&lang=" + Constants.LANG;

        String gravity = gravityUrlParam;
        String urlStr = url + tokenParam + SPUtils.getToken() + "&gravity=" + gravity
                + "&standard=" + "1" + "&version_name=" + "1.3.4" + lang;

        webView.loadUrl(urlStr);
        LogTool.e("url:" + url);

        // After each load, both the activity and the dialog window hide the navigation bar again.
        SystemBarUtil.hideBottomUIMenu(AwInSDK.mActivity);

        SystemBarUtil.hideBottomUIMenu(webDialog);
    }

    /**
     * Shows the existing dialog, if any, and always hides the ball so that the two never show
     * together.
     */
    private void showDialog() {
        if (webDialog != null) {
            webDialog.show();
        }
        hideFloatBall();
    }

    /**
     * Builds a new full-screen, cancelable dialog on each call. It slides in from the start edge
     * in landscape and from the bottom in portrait.
     */
    private void showDialog(String url, Activity activity) {

        int gravity = Constants.IS_LANDSCAPE ? Gravity.START : Gravity.BOTTOM;

        int styleId = ResourceUtil.getStyleId(activity, Constants.IS_LANDSCAPE ? "dialog_anim_horizontal" : "dialog_anim_bottom");

        gravityUrlParam = Constants.IS_LANDSCAPE ? "left" : "bottom";

        // The layout is inflated here only when init has not done it or finishFloatBall has
        // cleared it.
        if (dialogLayout == null) {
            initDialogLayout(activity);
        }
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, dialogLayout, FloatBallHelper.class.getName());
        builder.styleRes = styleId;
        builder.width = ViewGroup.LayoutParams.MATCH_PARENT;
        builder.height = ViewGroup.LayoutParams.MATCH_PARENT;
        builder.gravity = gravity;
        builder.cancelable = true;
        builder.setOnClickListener(ResourceUtil.getId(activity, "float_layout"), v -> closeDialog());

        webDialog = builder.build();

        showDialog();

        // The WebView comes from the new dialog's layout, and page scripts see JsBridge under the
        // name awsdk.
        webView = webDialog.findViewById(ResourceUtil.getId(activity, "web_game_view"));
        WebViewConfigUtil.setWebViewConfig(webView);//配置webView设置

        webView.addJavascriptInterface(new JsBridge(activity), "awsdk");


        // On dismiss the ball comes back, and then the first non-null ranking not yet shown gets
        // its banner. For example, with entries shown, null and unshown, RankDialog.showBanner(2)
        // is called and the loop stops.
        webDialog.setOnDismissListener((dialog) -> {
            showFloatBall();
            if (Kits.Empty.check(rankList)) {
                return;
            }
            for (int i = 0; i < rankList.size(); i++) {
                RankingBean.DataBean dataBean = rankList.get(i);
                if (dataBean == null) {
                    continue;
                }
                if (!dataBean.isShow) {
                    RankDialog.showBanner(i);
                    break;
                }
            }
        });

        loadUrl(url);

    }


    /**
     * Rebuilds the ball from scratch on each call, hidden at first. The ball stays unbuilt when
     * the server flag is off or the activity is gone.
     */
    public void init() {
        activity = AwInSDK.mActivity;

        if (!isShowFloat) {
            //后台控制不显示悬浮球
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }

        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        ViewGroup viewGroup = AwInSDK.parentLayout;
        FloatBall.FloatBallBuilder builder = new FloatBall.FloatBallBuilder(activity);
        FloatBall.FloatBallBuilder.setParent(builder, viewGroup);
        builder.clickListener = v -> {
            SPUtils.saveEventData("app_click_float_ball");
            showWebDialog(FLOAT_URL);
        };

        floatBall = new FloatBall(builder);

        floatBall.setVisible(View.GONE);

        // Inflates a fresh dialog layout, replacing any earlier one.
        initDialogLayout(activity);

    }

    public void initDialogLayout(Activity activity) {
        String layoutName = Constants.IS_LANDSCAPE ? "aw_floating_view_horizontal" : "aw_floating_view_vertical_bottom";
        dialogLayout = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layoutName), null);
    }

    /**
     * The work is posted to the main thread, where the WebView and views must be touched.
     */
    public void finishFloatBall() {
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                webView.destroy();
                // A later showWebDialog builds a new page, in a new layout.
                webView = null;
                dialogLayout = null;
            }
            closeAllFloat();
        });
    }

    /**
     * Posted to the main thread. When the last load was FLOAT_URL, loadUrl turns this into a plain
     * reload.
     */
    public void webViewReLoad() {
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                loadUrl(FLOAT_URL);
            }
        });
    }

    /**
     * The dialog is dismissed first, then the ball is hidden and FloatBallState.controller is
     * reset.
     */
    public void closeAllFloat() {
        if (webDialog != null) {
            webDialog.dismiss();
        }
        hideFloatBall();
        FloatBallState.controller.reset();
    }

    public void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisible(View.GONE);
        }
    }

    /**
     * Shows the ball only when the server flag is on, a token is stored, the user is logged in and
     * neither close flag is set.
     */
    public void showFloatBall() {

        if (!isShowFloat) {
            //后台控制不显示悬浮球
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }

        String token = SPUtils.getToken();
        if (Kits.Empty.check(token)) {
            return;
        }
        if (!SdkController.isLoggedIn) {
            return;
        }

        if (isClose || isGameClose) {
            return;
        }

        // The shown state is recorded before the dialog check, so it is set even when the ball
        // stays hidden behind an open or closing dialog.
        FloatBallState.isShown = true;

        FloatBallState.controller.setShown(true);

        CustomDialog dialog = webDialog;

        if (dialog != null && (dialog.isShowing() || dialog.isDismissing)) {
            return;
        }

        // init can still leave floatBall null, for example when the activity is destroyed, hence
        // the second check.
        if (floatBall == null) {
            init();
        }
        if (floatBall != null) {
            floatBall.setVisible(View.VISIBLE);
            floatBall.isDocked = false;
            floatBall.refresh();
        }
    }

    /**
     * Opens url in the dialog, building the dialog and WebView when either one is missing.
     * Otherwise it reuses them and shows the dialog if it is hidden. Returns early when the
     * activity is destroyed.
     */
    public void showWebDialog(String url) {
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        if (webDialog == null || webView == null) {
            webView = null;
            showDialog(url, activity);
        } else {
            if (!webDialog.isShowing()) {
                showDialog();
            }
            loadUrl(url);
        }
    }
}
