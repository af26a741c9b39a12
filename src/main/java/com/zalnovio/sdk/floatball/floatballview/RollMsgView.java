/*
 * Shows a one-line banner of rolling messages near the top of AwInSDK.parentLayout. The
 * constructor measures the screen, then inflates the banner, centers it horizontally, scales its
 * top offset to the screen height and adds it hidden. startRolling schedules a task on the shared
 * executor every two seconds. Each run posts showNextMessage to the main thread, which shows
 * msgList at msgIndex in the TextSwitcher and advances the index with wrap-around. msgList,
 * msgIndex and the rolling flags are static, so every instance shares them.
 */
package com.zalnovio.sdk.floatball.floatballview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.RollMsgBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.AppExecutors;
import com.zalnovio.sdk.util.BigDecimalUtil;
import com.zalnovio.sdk.util.DensityUtil;
import com.zalnovio.sdk.util.DeviceUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.MainLooper;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RollMsgView extends FrameLayout {

    public View rootView;
    public int screenWidth;
    public int screenHeight;
    /**
     * Banner size in pixels, 320 by 35 dp. getContext already works here because the FrameLayout
     * constructor runs before the field initializers.
     */
    public final int width = DensityUtil.dip2px(getContext(), 320);

    public final int height = DensityUtil.dip2px(getContext(), 35);

    /**
     * Top offset in dp, before updateY scales it.
     */
    public static int topMarginDp = 30;


    public TextSwitcher textSwitcher;
    /**
     * Position of the next message in msgList; it wraps to 0 after the last one.
     */
    public static int msgIndex = 0;
    /**
     * Once the close button sets this, showNextMessage stops changing the text even if a task
     * still runs.
     */
    public static volatile boolean isClosed = false;

    public static boolean isShownFlag = false;
    /**
     * Lets startRolling schedule only one task at a time; the close button clears it.
     */
    public static boolean isRolling = false;
    public static ScheduledFuture<?> rollingTask;
    public static volatile List<RollMsgBean.DataBean.ListBean> msgList;


    /**
     * The size must be known before initView, which places the banner using screenWidth and
     * screenHeight.
     */
    public RollMsgView(Activity context) {
        super(context);
        initWindowSize(context);
        initView(context);
    }

    /**
     * Uses the activity's application when AwInSDK.mApplication is unset. The navigation bar
     * height is added to the display size, to x in landscape and to y in portrait.
     */
    public void initWindowSize(Activity context) {
        Application application = AwInSDK.mApplication;
        if (application == null) {
            application = context.getApplication();
        }
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(context);
        if (Constants.IS_LANDSCAPE) {
            point.x += navigationBarHeight;
        } else {
            point.y += navigationBarHeight;
        }
        screenWidth = point.x;
        screenHeight = point.y;
    }

    public void initView(Activity context) {
        rootView = View.inflate(context, ResourceUtil.getLayoutId(context, "aw_view_roll_msg"), null);
        //中心x = width/2  轴心x = screenWidth/2 居中时 x=screenWidth/2-width/2

        rootView.setX(screenWidth / 2 - width / 2);
        // Called only after rootView is set, since updateY returns early without it.
        updateY();
        // New text slides in from the bottom while old text slides out the top.
        Animation in = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "aw_slide_in_bottom"));
        Animation out = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "aw_slide_out_top"));
        textSwitcher = rootView.findViewById(ResourceUtil.getId(context, "tv_msg"));

        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);

        // TextSwitcher calls this factory for each child view it needs.
        textSwitcher.setFactory(() -> createMessageView(context));

        ImageView ivClose = rootView.findViewById(ResourceUtil.getId(context, "iv_close"));
        rootView.setOnClickListener((v) -> {
            SPUtils.saveEventData("app_click_roll_msg");
            FloatBallHelper.get().showWebDialog(FloatBallHelper.FLOAT_URL);
        });
        ivClose.setOnClickListener(this::onCloseClicked);


        // The banner is sized width by height and stays hidden until something makes it visible.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        AwInSDK.parentLayout.addView(rootView, layoutParams);

        rootView.setVisibility(GONE);

    }

    /**
     * Scales the topMarginDp offset by screenHeight over a base of 720 in landscape or 1280 in
     * portrait. For example, in portrait at density 3 with screenHeight 2340, y is 90 and the
     * scale is about 1.83, so the banner sits near 164 px.
     */
    public void updateY() {
        if (rootView == null) {
            return;
        }
        int y = DensityUtil.dip2px(getContext(), topMarginDp);

        double base = Constants.IS_LANDSCAPE ? 720.0 : 1280.0;

        double scale = BigDecimalUtil.div(screenHeight, base, 2);

        rootView.setY((int) (y * scale));
    }

    /**
     * The first run starts at once, and each later run starts 2 seconds after the previous one
     * ends. A second call while rolling does nothing.
     */
    public void startRolling() {
        if (isRolling) {
            return;
        }
        isRolling = true;
        ScheduledExecutorService scheduledExecutorService = AppExecutors.getInstance().scheduledExecutor();
        rollingTask = scheduledExecutorService.scheduleWithFixedDelay(this::postShowNextMessage, 0, 2, TimeUnit.SECONDS);
    }


    /**
     * Runs on the executor thread, so the view update is moved to the main thread.
     */
    private void postShowNextMessage() {
        MainLooper.getInstance().post(this::showNextMessage);
    }

    /**
     * Skips when there are no messages or the banner has been closed.
     */
    private void showNextMessage() {
        if (Kits.Empty.check(msgList)) {
            return;
        }
        if (isClosed) {
            return;
        }
        RollMsgBean.DataBean.ListBean bean = msgList.get(msgIndex);

        String received = ResourceUtil.getString("aw_received") + " ";

        // With no type the text always says received; with a type, EXCHANGE selects exchanged and
        // any other value selects received.
        String prefix = bean.account + " " + received + " ";
        if (!Kits.Empty.check(bean.type)) {

            String exchanged = ResourceUtil.getString("aw_exchanged") + " ";

            prefix = bean.account + " " + (bean.type.equals("EXCHANGE") ? exchanged : received);
        }
        String after = bean.amount + " " + ResourceUtil.getString("aw_yuan_red_envelopes");
        String text = prefix + after;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Only the amount is red: the span starts where prefix ends and runs for the amount's
        // length, whatever spacing prefix has.
        ssb.setSpan(new ForegroundColorSpan(Color.RED), prefix.length(), prefix.length() + bean.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSwitcher.setText(ssb);
        // For example, with three messages the index goes 0, 1, 2, 0.
        msgIndex++;
        if (msgIndex >= msgList.size()) {
            msgIndex = 0;
        }
    }


    /**
     * Records the close in the stored count and in event data, then hides the banner.
     */
    private void onCloseClicked(View v) {
        isClosed = true;
        // The rolling stops with it; showing the view again starts it anew.
        if (rollingTask != null) {
            rollingTask.cancel(false);
            isRolling = false;
        }
        SPUtils.saveClickRollCloseNum();
        SPUtils.saveEventData("app_close_roll_msg");
        if (AwInSDK.parentLayout == null) {
            return;
        }
        if (rootView != null) {
            rootView.setVisibility(GONE);
        }
    }


    /**
     * Each child is as tall as the banner, centered, with 20 dp of padding on both sides.
     */
    private View createMessageView(Activity context) {
        TextView textView = new TextView(context);
        textView.setHeight(height);
        textView.setGravity(Gravity.CENTER);// 设置文字居中
        int styleResId = ResourceUtil.getStyleId(context, "aw_text_switcher_style");
        textView.setTextAppearance(context, styleResId);
        int padding = DensityUtil.dip2px(context, 20);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

}
