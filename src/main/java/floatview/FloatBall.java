/*
 * Adds an ImageView to the parent and owns its position and icon. Touches go through DragListener,
 * which undocks on press, moves the ball once past the slop and picks a side on release. refresh
 * then places the ball and arms dockTask, which docks and calls refresh again. The static settings
 * are read when used, except iconScale, which is read once in the constructor.
 */
package floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalnovio.sdk.Constants;
import com.zalnovio.sdk.util.ContextUtil;
import com.zalnovio.sdk.util.DensityUtil;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.ResourceUtil;

/**
 * The float ball over the game: an icon in the parent layout. It can be dragged, snaps to the
 * nearer side when let go, and with sleeping on it tucks half of itself behind that side after a
 * few idle seconds (docked). A tap runs the click listener.
 * <p>
 * With server icons (isIconStatus) a docked ball shows leftIcon or rightIcon for its side, and
 * midIcon otherwise. Without them it shows the LOGO_RES drawable, or the app icon.
 */
public class FloatBall {

    //休眠开关：空闲后贴边半隐藏
    public static volatile boolean isSleep;
    //初始位置：距父布局顶部的偏移，父布局高度的百分比
    public static volatile int floatOffset;
    //图标缩放百分比
    public static volatile int iconScale = 100;
    //是否使用服务端配置的图标
    public static volatile boolean isIconStatus;
    public static volatile String leftIcon;
    public static volatile String midIcon;
    public static volatile String rightIcon;

    //空闲多久后贴边
    public static final long SLEEP_DELAY = 3000L;
    //缩放100时的大小
    public static final int BALL_SIZE_DP = 50;

    public final Activity activity;
    public final ViewGroup parent;
    public final ImageView ballView;
    public final int size;

    //贴边半隐藏中
    public boolean isDocked;
    //停靠在左侧
    public boolean isLeft = true;
    //当前图标的地址，"" 为本地图标
    public String iconUrl;

    /**
     * One instance, so removeCallbacks can cancel a pending dock before it fires.
     */
    public final Runnable dockTask = () -> {
        isDocked = true;
        refresh();
    };

    public FloatBall(FloatBallBuilder builder) {
        activity = builder.activity;
        parent = builder.parent;
        // With iconScale 80 the ball is 50 * 80 / 100 = 40 dp; later scale changes only affect
        // balls created afterwards.
        size = DensityUtil.dip2px(activity, BALL_SIZE_DP * iconScale / 100f);
        ballView = new ImageView(activity);
        ballView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ballView.setOnClickListener(builder.clickListener);
        ballView.setOnTouchListener(new DragListener());
        parent.addView(ballView, new ViewGroup.LayoutParams(size, size));
        // The parent may not be laid out yet, so the start position waits for the next frame.
        parent.post(() -> {
            // With a parent 1000 px tall and floatOffset 30 the ball starts at y = 300, clamped so
            // it stays inside the parent.
            ballView.setY(clamp(parent.getHeight() * floatOffset / 100f, parent.getHeight() - size));
            refresh();
        });
    }

    public void setVisible(int visibility) {
        ballView.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            // A hidden ball must not dock later, so its timer is dropped.
            ballView.removeCallbacks(dockTask);
        }
    }

    /**
     * Puts the ball at its side, tucked in when docked, with the icon for that state. An undocked
     * visible ball docks again after SLEEP_DELAY when sleeping is on.
     */
    public void refresh() {
        // Dropped first, so at most one dock timer is pending.
        ballView.removeCallbacks(dockTask);
        place();
        // A docked ball needs no timer, and a hidden one must not get one.
        if (!isDocked && isSleep && ballView.getVisibility() == View.VISIBLE) {
            ballView.postDelayed(dockTask, SLEEP_DELAY);
        }
    }

    public void place() {
        // With parent width 1080 and size 100, the right side gives x = 980, or 1030 when docked,
        // which leaves half the ball outside.
        float x = isLeft ? 0 : parent.getWidth() - size;
        if (isDocked) {
            x += isLeft ? -size / 2f : size / 2f;
        }
        ballView.setX(x);
        // Clamped again in case the parent's height changed since the last move.
        ballView.setY(clamp(ballView.getY(), parent.getHeight() - size));
        ballView.setAlpha(isDocked ? 0.6f : 1f);
        // An undocked ball always asks for midIcon; the side icons are used only when docked.
        showIcon(isDocked ? (isLeft ? leftIcon : rightIcon) : midIcon);
    }

    public void showIcon(String url) {
        // Glide.with rejects a destroyed activity, so no load starts then.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        if (isIconStatus && !Kits.Empty.check(url)) {
            // iconUrl remembers the icon last shown, so the same url is not loaded again on every
            // refresh.
            if (!url.equals(iconUrl)) {
                iconUrl = url;
                Glide.with(activity).load(url).into(ballView);
            }
        } else if (!"".equals(iconUrl)) {
            iconUrl = "";
            // An empty LOGO_RES falls back to the application's icon.
            ballView.setImageResource(Kits.Empty.check(Constants.LOGO_RES)
                    ? activity.getApplicationInfo().icon
                    : ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
        }
    }

    /**
     * When max is negative (a parent smaller than the ball, or not laid out yet with size 0) the
     * result is 0.
     */
    public static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * A move beyond the touch slop drags the ball; a touch without one is a click.
     */
    public final class DragListener implements View.OnTouchListener {

        public final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        public float downX;
        public float downY;
        public float startX;
        public float startY;
        public boolean dragging;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing undocks at once, so a half-hidden ball slides fully in under the
                    // finger and cannot dock during the gesture.
                    v.removeCallbacks(dockTask);
                    isDocked = false;
                    place();
                    // Raw screen coordinates are used because the view moves during the drag and
                    // its local coordinates move with it.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    dragging = false;
                    // Returning true on down keeps the rest of the gesture coming to this
                    // listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Movement under the slop still counts as a possible tap; once past it,
                    // dragging stays on until the next press.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        // Keeps the ball wholly inside the parent while it follows the finger.
                        v.setX(clamp(startX + dx, parent.getWidth() - size));
                        v.setY(clamp(startY + dy, parent.getHeight() - size));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // Snaps to the side nearer to the ball's centre.
                        isLeft = v.getX() + size / 2f < parent.getWidth() / 2f;
                    } else {
                        // This listener consumes every touch, so the click listener runs only
                        // through this call.
                        v.performClick();
                    }
                    refresh();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel keeps the old side, so the ball snaps back horizontally but keeps the
                    // y it was dragged to.
                    refresh();
                    return true;
                default:
                    return false;
            }
        }
    }

    public static class FloatBallBuilder {

        public final Activity activity;
        public ViewGroup parent;
        public View.OnClickListener clickListener;

        public FloatBallBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The constructor needs parent to be set, since it adds the view to it.
         */
        public static FloatBallBuilder setParent(FloatBallBuilder builder, ViewGroup parent) {
            builder.parent = parent;
            return builder;
        }
    }
}
