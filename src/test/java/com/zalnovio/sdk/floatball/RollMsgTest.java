/*
 * Checks the scrolling message bar. With broadcast switched on, the server's two roll messages are
 * turned into sentences and shown in turn in the RollMsgView's TextSwitcher. Its close icon hides
 * the bar, and the page's queryRollMsg bridge call fetches the messages again and shows the bar.
 * Login and the panel come from FloatPanelTest's helpers, so the same server setup applies here.
 */
package com.zalnovio.sdk.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.zalnovio.sdk.bean.RollMsgBean;
import com.zalnovio.sdk.floatball.floatballview.RollMsgView;
import com.zalnovio.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.JsBridge;
import floatball.FloatBallState;
import standin.StandIns;

/** The server's roll messages roll over the game; close hides them, the page's query shows them again. */
@RunWith(RobolectricTestRunner.class)
public class RollMsgTest {

    /**
     * Builds one entry of the roll-message list. The type picks the verb of the shown sentence:
     * RECEIVE gives received and EXCHANGE gives exchanged, as the expected texts below show.
     */
    private static RollMsgBean.DataBean.ListBean msg(String account, String type, String amount) {
        RollMsgBean.DataBean.ListBean bean = new RollMsgBean.DataBean.ListBean();
        bean.account = account;
        bean.type = type;
        bean.amount = amount;
        return bean;
    }

    @Test
    public void messagesRollCloseHidesAndQueryShowsAgain() throws Exception {
        StandIns standIns = StandIns.start();
        standIns.sdkServer.config.broadcast.is_open = 1;
        standIns.sdkServer.rollMsgs.add(msg("alice", "RECEIVE", "5"));
        standIns.sdkServer.rollMsgs.add(msg("bob", "EXCHANGE", "8"));
        FloatPanelTest.startAndLogIn(standIns);

        RollMsgView roll = FloatBallState.instance.rollMsgView;
        TextSwitcher switcher = roll.textSwitcher;
        // The bar must be visible with the first sentence within 10 s. The second sentence is
        // waited for separately, since it appears only once the switcher moves on to the next
        // entry.
        assertTrue(StandIns.runUntil(() -> roll.rootView.getVisibility() == View.VISIBLE
                && texts(switcher).contains("alice received 5 yuan in red envelopes"), 10000));
        assertTrue(StandIns.runUntil(() -> texts(switcher).contains("bob exchanged 8 yuan in red envelopes"), 5000));

        roll.rootView.findViewById(ResourceUtil.getId(roll.getContext(), "iv_close")).performClick();
        // The close icon hides the bar at once, with no looper run needed.
        assertEquals(View.GONE, roll.rootView.getVisibility());

        JsBridge bridge = FloatPanelTest.openPanel();
        FloatPanelTest.fromPage(bridge::queryRollMsg);
        assertTrue(StandIns.runUntil(() -> roll.rootView.getVisibility() == View.VISIBLE, 5000));
        // The server's call log must contain the roll_msg path.
        assertTrue(standIns.sdkServer.calls().contains("api/v1/roll_msg"));
        standIns.stop();
    }

    /** The texts the switcher's two views hold. */
    private static String texts(TextSwitcher switcher) {
        // Joins the text of both child views with '|' and collapses runs of spaces. This way the
        // contains checks match whichever child holds the message and ignore extra spaces in the
        // formatted text. Example: 'a  b' and 'c' give 'a b|c'.
        return (((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText())
                .replaceAll(" +", " ");
    }
}
