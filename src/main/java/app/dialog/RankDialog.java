/*
 * Shows ranking banners one at a time from FloatBallHelper.rankList. The static rankIndex is the
 * shared cursor: showBanner sets it from a non-negative argument, and closing a banner calls
 * showBanner(rankIndex + 1) on a new instance. The chain stops when the index passes the list end
 * or hits a null item or one without img_normal, when the token is empty, or when the activity is
 * destroyed. Tapping the image records an event, closes the banner and opens the item's jump_url.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.bean.RankingBean;
import com.zalnovio.sdk.floatball.FloatBallHelper;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;
import com.zalnovio.sdk.util.SPUtils;

import app.sdk.base.CustomDialog;

import java.util.List;

import com.bumptech.glide.Glide;

/**
 * 轮播dialog展示
 */
public class RankDialog {
    /**
     * With three banners, closing indexes 0, 1 and 2 in turn leads to showRank(3), which returns
     * at the size check.
     */
    public static volatile int rankIndex; //连续弹框的顺序下标
    public static volatile boolean isShowing;
    public final Activity activity = AwInSDK.mActivity;
    public CustomDialog dialog; //排行榜弹窗

    //排行榜展示
    public static void showBanner(int index) {
        new RankDialog().showRank(index);
    }

    //展示下一张
    private void showNext(View v) {
        dismiss();
        showBanner(rankIndex + 1);
    }

    //点击排行榜
    private void onRankClick(RankingBean.DataBean data, View v) {
        //保存事件
        SPUtils.saveEventData("app_banner_rank");
        //关闭弹框
        dismiss();
        //展示官网
        FloatBallHelper.get().showWebDialog(data.jump_url);
    }

    //关闭排行榜
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //展示排行榜
    public void showRank(int customIndex) {
        // A negative argument keeps the current rankIndex instead of setting it.
        if (customIndex >= 0)
            rankIndex = customIndex;

        if (rankIndex < 0)
            return;

        //关闭
        dismiss();

        //上下文有效性验证
        if (ContextUtil.isDestroy(activity))
            return;

        //没有获取到token
        String token = SPUtils.getToken();
        if (Kits.Empty.check(token))
            return;

        //展示轮播数量
        List<RankingBean.DataBean> banners = FloatBallHelper.rankList;
        if (Kits.Empty.check(banners))
            return;

        if (banners.size() <= rankIndex)
            return;

        //排行榜数据项
        RankingBean.DataBean data = banners.get(rankIndex);

        //图片链接有效性验证
        if (data == null || Kits.Empty.check(data.img_normal))
            return;

        //设为已展示
        data.isShow = true;
        banners.set(rankIndex, data);

        //横竖屏显示
        int maxWidth = Constants.IS_LANDSCAPE ? 400 : 280;

        //保存事件
        SPUtils.saveEventData("app_show_banner_rank");

        //创建弹窗
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "aw_dialog_rank", RankDialog.class.getName());
        builder.setWidth(maxWidth);
        //监听器
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_rank"), v -> onRankClick(data, v)); //点击排行榜
        builder.setOnClickListener(ResourceUtil.getId(activity, "iv_close"), v -> showNext(v)); //显示下一个

        //构建弹窗
        dialog = builder.build();
        dialog
                .show(); //显示弹窗

        // Consuming Back forces the user through the close button, which also advances to the next
        // banner.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK); //屏蔽返回键

        ImageView iv_rank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));

        // Glide loads the image URL asynchronously into iv_rank, bound to the activity's
        // lifecycle.
        Glide
                .with(activity)
                .load(data.img_normal)
                .into(iv_rank);
    }
}
