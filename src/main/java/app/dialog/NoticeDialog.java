/*
 * Fetches and shows the startup notice popup. requestNotice checks the static switch, the
 * game-entry flag and the static in-flight flag, then sends the stored token to the notice
 * endpoint and hands the reply to NoticeCallback. showNotice builds a popup that ignores Back from
 * the static notice data, skipping normal notices already checked today. The button exits the
 * process, opens the jump link, or records the time that the once-a-day check compares against.
 * Several skip paths and the popup's dismissal call SdkTasks.fetchRanking to continue the startup
 * chain.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.NoticeBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.ToastUtil;

import app.sdk.core.SdkController;
import app.sdk.service.ApiClients;
import app.sdk.service.NoticeCallback;
import app.sdk.service.SdkTasks;

import app.sdk.base.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.http.RxSchedulers;

/**
 * 红点弹窗
 */
public class NoticeDialog {

    /**
     * Set before the request goes out; while it is true, another requestNotice call goes straight
     * to fetchRanking instead of requesting again.
     */
    public static volatile boolean requesting; //请求中: 防止重复请求
    public static volatile boolean enabled; //开关
    /**
     * Static data shared by showNotice and onButtonClick; both dereference it without a null
     * check, so it must be set before showing.
     */
    public static NoticeBean.DataBean notice; //红点数据
    /**
     * Captured from AwInSDK.mActivity when the instance is created, not when the popup is shown.
     */
    public final Activity activity = AwInSDK.mActivity;
    public CustomDialog dialog; //弹窗
    public ImageView checkBox; //今日不再显示选择框
    /**
     * Only assigned when freq is non-empty, so an empty freq keeps the previous value (false on a
     * new instance).
     */
    public boolean noShowToday; //是否显示【今日不再显示】选项

    //点击今日不再显示
    private void toggleCheckBox(View v) {
        checkBox.setSelected(!checkBox.isSelected());
    }

    //点击按钮
    private void onButtonClick(String type, String freq, View v) {
        if (dialog != null) {
            dialog.dismiss();
        }

        //关闭
        if ("CLOSE_SERVER".equals(type)) {
            System.exit(0);
            return;
        }

        //跳转官网
        if ("JUMP".equals(type)) {
            SPUtils.saveEventData("app_banner_notice");
            FloatBallHelper.get().showWebDialog(notice.button_jump);
            return;
        }

        //若每天提示一次或者选中【今日不再显示】
        if ("ONCE_PER_DAY".equals(freq) || (noShowToday && checkBox.isSelected())) {
            SPUtils.setLastCheckedTime(System.currentTimeMillis());
        }
    }

    //启动时提示重要通知
    public static void requestNotice() {
        if (!enabled)
            return;

        //进入游戏主界面之前不请求
        if (!Constants.IS_ENTER_GAME_MAIN)
            return;

        //请求中...
        if (requesting) {
            // A repeat call while a request is in flight still advances the chain by fetching the
            // ranking.
            SdkTasks.fetchRanking();
            return;
        }

        // 请求中标识
        requesting = true;

        //获取用户信息
        LoginResultBean.DataBean userInfo = SPUtils.getUserInfo();
        //未登录
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            // Without stored user info the request is not sent and the SDK logs out.
            SdkController.logout(2);
            return;
        }

        //请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("token", userInfo.token);

        //请求接口
        ApiClients.getUserService()
                .getNotice(params)
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new NoticeCallback()); //回调
    }

    //弹窗红点
    public final void showNotice() {
        //关闭弹窗
        if (dialog != null) {
            dialog.dismiss();
        }

        //上下文有效性验证
        if (ContextUtil.isDestroy(activity))
            return;

        //类型
        String type = notice.type;
        //是否普通红点
        boolean normal = Kits.Empty.check(type) ? false : type.equals("NORMAL");

        //频率
        String freq = notice.freq;

        //是否显示【今日不再显示】选项
        if (!Kits.Empty.check(freq)) {
            // The opt-out row appears for normal notices with freq EVERY_TIME; other frequencies
            // and non-normal types hide it.
            if (normal) { //普通红点
                noShowToday = freq.equals("EVERY_TIME");
            } else {
                noShowToday = false;
            }
        }

        //上次选中时间
        long lastCheckedTime = SPUtils.getLastCheckedTime();

        //若是普通红点
        if (normal) {
            //这一天不再弹出此弹框
            if (lastCheckedTime > 0) {
                Date lastDate = new Date(lastCheckedTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                //今天是否已经提示过了
                boolean checkedToday = sdf.format(lastDate).equals(sdf.format(new Date()));

                //已经提示过
                if (checkedToday) {
                    // Already shown today: skip the popup and move on to the ranking fetch.
                    SdkTasks.fetchRanking();
                    return;
                }
            }
        }

        //保存事件
        SPUtils.saveEventData("app_show_banner_notice");

        //创建弹窗
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_notice", NoticeDialog.class.getName());
        builder.setWidth(320);
        //监听器
        builder.setOnClickListener(ResourceUtil.getId(activity, "tv_exit"), v -> onButtonClick(type, freq, v));
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_select"), v -> toggleCheckBox(v));

        //构建弹窗
        dialog = builder.build();
        dialog
                .show(); //显示弹窗

        // Returning true consumes the Back key, so Back does not close the notice.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK); //屏蔽返回键

        // Any dismissal, including the one at the start of a later showNotice on this instance,
        // continues to fetchRanking.
        dialog.setOnDismissListener(dialog -> SdkTasks.fetchRanking());

        TextView tv_title = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        EditText tv_msg = (EditText) dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        TextView tv_exit = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_exit"));
        LinearLayout layout_not_show = dialog.findViewById(ResourceUtil.getId(activity, "layout_not_show"));
        layout_not_show.setVisibility(noShowToday ? View.VISIBLE : View.GONE);
        // Assigned after the popup is built; onButtonClick reads it when the opt-out row is
        // visible.
        checkBox = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));

        tv_title.setText(notice.title);
        tv_msg.setText(notice.content);
        tv_exit.setText(notice.button_text);

        //默认按钮名字
        if (Kits.Empty.check(notice.button_text)) {
            if (normal)
                tv_exit.setText(ResourceUtil.getString("aw_know"));
            else if (!Kits.Empty.check(type) && type.equals("CLOSE_SERVER"))
                tv_exit.setText(ResourceUtil.getString("aw_exit_game"));
        }
    }
}
