/*
 * Opens the exit dialog twice through AwInSDK.showExitDialog, with one listener that records its
 * callbacks in order. Cancel must dismiss the dialog and report "cancel". Confirm must report
 * "exit" and then end the process, which StandIns.exitStatusOf catches and turns into the status
 * returned.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.EnterGameMainTest.click;
import static org.cocos2dx.cpp.EnterGameMainTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.callback.ExitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ExitDialog;
import standin.StandIns;

/** The exit dialog's cancel and confirm reach the game's listener; confirm ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void cancelAndConfirmReachListener() throws Exception {
        StandIns standIns = StandIns.start();
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        ExitListener listener = new ExitListener() {
            @Override
            public void onCancel() {
                got.add("cancel");
            }

            @Override
            public void onSuccess() {
                got.add("exit");
            }
        };
        AwInSDK.getInstance().showExitDialog(activity, listener);
        // The dialog appears asynchronously, so it is polled for up to 5 s.
        assertTrue(StandIns.runUntil(() -> shown(ExitDialog.class) != null, 5000));
        click(activity, shown(ExitDialog.class), "tv_cancel");
        // Cancel dismisses at once; the check runs without any wait.
        assertNull(shown(ExitDialog.class));
        assertEquals(List.of("cancel"), got);

        StandIns.runUntil(() -> false, 1100); // a second tap within a second is ignored
        AwInSDK.getInstance().showExitDialog(activity, listener);
        assertTrue(StandIns.runUntil(() -> shown(ExitDialog.class) != null, 5000));
        // The click runs inside exitStatusOf, which returns the status the process would exit
        // with; 0 is expected, and the listener must already have been told.
        assertEquals("confirm did not exit", 0, StandIns.exitStatusOf(() -> click(activity, shown(ExitDialog.class), "tv_confirm")));
        // The two entries, in this order, show that each button called the listener exactly once.
        assertEquals(List.of("cancel", "exit"), got);
        standIns.stop();
    }
}
