/*
 * Holds float-ball visibility in two flags, the static isShown and controller.shown, and shows or
 * hides the roll-message view to match. Controller.setShown and reset are the entry points, and
 * both end in showRollMsg. That method posts to MainLooper and reads every condition when the task
 * runs, so the last posted call decides the final visibility.
 */
package floatball;

import android.view.View;

import com.zalnovio.sdk.floatball.floatballview.RollMsgView;
import com.zalnovio.sdk.util.Kits;
import com.zalnovio.sdk.util.MainLooper;

/**
 * Shared state of the floats over the game: whether the float ball is shown, and the roll-message
 * view. The roll messages are only shown while the floats are shown (from showFloatBall until
 * closeAllFloat).
 */
public class FloatBallState {

    public static final FloatBallState instance = new FloatBallState();

    //悬浮球是否已展示
    public static volatile boolean isShown;

    public static final Controller controller = new Controller();

    //跑马灯，applyConfig 时创建
    public volatile RollMsgView rollMsgView;

    /**
     * With show true the roll view is made visible and starts rolling, as long as the floats are
     * shown, the config opened it, the user has not closed it and there are messages. Any other
     * case hides it. Runs on the main thread.
     */
    public void showRollMsg(boolean show) {
        MainLooper.getInstance().post(() -> {
            // Read once into a local, since the volatile field may change while the task runs.
            RollMsgView view = rollMsgView;
            if (view == null || view.rootView == null) {
                return;
            }
            if (show && controller.shown && RollMsgView.isShownFlag && !RollMsgView.isClosed
                    && !Kits.Empty.check(RollMsgView.msgList)) {
                view.rootView.setVisibility(View.VISIBLE);
                view.startRolling();
            } else {
                view.rootView.setVisibility(View.GONE);
            }
        });
    }

    public void hideRollMsg() {
        showRollMsg(false);
    }

    /**
     * Tracks whether the floats are shown and shows or hides the roll view with them.
     */
    public static class Controller {

        public volatile boolean shown;

        public void setShown(boolean shown) {
            this.shown = shown;
            // Applied through the shared instance, so every controller call affects the one
            // rollMsgView.
            instance.showRollMsg(shown);
        }

        public void reset() {
            shown = false;
            // reset clears both flags, while setShown sets only shown.
            isShown = false;
            instance.hideRollMsg();
        }
    }
}
