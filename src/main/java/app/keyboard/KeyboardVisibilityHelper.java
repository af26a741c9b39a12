/*
 * Detects on-screen keyboard changes: on each global layout of the activity's decor view it
 * compares the visible frame height with the last recorded one and passes the growth to the
 * listener when the visible area expands by more than 200 pixels.
 */
package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 键盘显示隐藏帮助类
 * 用于检测键盘的显示和隐藏状态
 */
public class KeyboardVisibilityHelper {
    public final View decorView;
    public KeyboardHeightListener listener;
    public int lastDisplayHeight;

    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height);
    }

    public KeyboardVisibilityHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this::checkKeyboardVisibility);
    }

    private void checkKeyboardVisibility() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        
        // Zero means no baseline yet, so the first layout only records it.
        if (lastDisplayHeight == 0) {
            lastDisplayHeight = height;
            return;
        }
        
        if (lastDisplayHeight == height) {
            return;
        }
        
        // 可见区域缩小超过200，认为键盘弹出，只记录高度
        if (lastDisplayHeight - height > 200) {
            lastDisplayHeight = height;
            return;
        }
        
        // 可见区域增大超过200，认为键盘收起，回调高度差
        int keyboardHeight = height - lastDisplayHeight;
        // Example: a recorded shrink leaves the baseline at 1000, then a layout at 1800 gives 800,
        // which is reported and becomes the new baseline; changes of 200 or less in either
        // direction keep the old baseline.
        if (keyboardHeight > 200) {
            if (listener != null) {
                listener.onKeyboardHeightChanged(keyboardHeight);
            }
            lastDisplayHeight = height;
        }
    }
}
