/*
 * Runs the help-desk host in bot mode against a local CsServer and checks the chat flow: the
 * welcome, a FAQ answer that can be rated, a form link that opens a browser page with the player's
 * ids, and the hand-over to a support conversation. It also covers the order picker, which sends
 * the chosen order as a ticket. One server is started for the whole class and kept in a static
 * field; setUp resets its ticket flag and tearDown closes the host, so each test starts a fresh
 * bot session. The last test checks that the network-check spinner runs a single animation however
 * often it is started.
 */
package net.garrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.CsHost.click;
import static standin.CsHost.messages;
import static standin.CsHost.row;
import static standin.StandIns.runUntil;

import android.animation.AnimationHandler;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.garrimex.ui.HostActivity;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CsHost;
import standin.CsServer;

/** Bot chat and the order picker, from HostActivity in bot mode. */
@RunWith(RobolectricTestRunner.class)
public class CsBotTest {

    private static final String WELCOME = "Hi, I am the help bot. Ask me about your account, payments or refunds.";
    /**
     * Shared by every test in the class: it is started on the first setUp and never stopped, so
     * any state left on it carries over unless setUp resets it.
     */
    private static CsServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = CsServer.start();
        }
        // Reset before each test because the server outlives the tests.
        server.ticketActive = false;
    }

    @After
    public void tearDown() {
        CsHost.close();
    }

    /**
     * Launches the host for user u1 in mode 1, waits for the bot's welcome, sends the question,
     * and then waits until a row containing answerText is in the message list. The long timeouts
     * cover the host's start-up and its server round trips.
     */
    private HostActivity openAndAsk(String question, String answerText) {
        HostActivity host = CsHost.launch("u1", 1);
        assertTrue(runUntil(() -> messages(host).contains(WELCOME), 20000));
        CsHost.send(host, question);
        assertTrue(runUntil(() -> CsHost.find(CsHost.view(host, "garrimex_rv_msg_list"), answerText) != null, 15000));
        return host;
    }

    @Test
    public void botAnswersTakesRatingOpensFormAndHandsOverToSupport() throws Exception {
        HostActivity host = openAndAsk("How do I bind my account?", "Open Settings, tap Account");
        // the FAQ answer, rated helpful: the server gets it and the row thanks
        click(row(host, "How do I bind my account?").findViewById(ResResolver.getViewId("garrimex_iv_faq_helpful")));
        // The rating reaches the server as a JSON message; the first one received must carry the
        // helpful flag and the conversation's ticket id.
        assertTrue(runUntil(() -> !server.received("alice.faq.like").isEmpty(), 10000));
        JSONObject like = server.received("alice.faq.like").get(0);
        assertTrue(like.getBoolean("isHelpful"));
        assertEquals("T-c1", like.getString("ticketId"));
        assertTrue(messages(host).toString(), runUntil(() -> messages(host).contains("Thanks for your feedback"), 5000));

        // a form link opens the form page with the player's ids
        CsHost.send(host, "I want a refund");
        assertTrue(runUntil(() -> messages(host).contains("Refund form"), 15000));
        click(CsHost.find(CsHost.view(host, "garrimex_rv_msg_list"), "Refund form"));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The form URL is built on the server's base URL with the form kind first and the app id
        // next. The user and server ids follow somewhere after, and the tag name somewhere in the
        // rest.
        assertTrue(page.getDataString(), page.getDataString().startsWith(server.baseUrl() + "/standin/form?kind=refund&appId="));
        assertTrue(page.getDataString().contains("&userId=u1&serverId=s1&") && page.getDataString().contains("tagName=refund"));

        // without an answer the bot offers support; the host's action opens the conversation
        CsHost.send(host, "Can a human agent help me?");
        assertTrue(runUntil(() -> CsHost.find(host.getWindow().getDecorView(), "Contact support") != null, 15000));
        click(CsHost.find(host.getWindow().getDecorView(), "Contact support"));
        // The hand-over is complete when the input bar appears and the latest login the server
        // received has type 2. Earlier logins stay in that list, so only the last one is read.
        assertTrue(runUntil(() -> CsHost.view(host, "garrimex_ll_input") != null
                && server.received("login").get(server.received("login").size() - 1).optInt("type") == 2, 15000));
        assertTrue(runUntil(() -> messages(host).contains("Hi, an agent will answer you here."), 15000));
    }

    @Test
    public void orderInfoListsOrdersAndSendsThePickedOneAsTicket() throws Exception {
        HostActivity host = openAndAsk("My payment did not arrive", "Pick the order");
        click(CsHost.find(CsHost.view(host, "garrimex_rv_msg_list"), "Pick the order"));
        Dialog dialog = CsHost.latestDialog();
        assertNotNull(dialog);
        ListView bills = CsHost.view(dialog, "garrimex_lv_bill");
        // The server returns two orders; the send button must stay disabled until one is picked.
        assertTrue(runUntil(() -> bills.getAdapter().getCount() == 2, 10000));
        View send = CsHost.view(dialog, "garrimex_tv_send");
        assertFalse(send.isEnabled());
        // getView builds the second row and clicks it, which selects the second order, GP-1002.
        bills.getAdapter().getView(1, null, bills).performClick();
        assertTrue(send.isEnabled());
        click(send);
        assertTrue(runUntil(() -> !server.tickets.isEmpty(), 10000));
        JSONObject ticket = server.tickets.get(0);
        // The ticket message puts the order number, item and amount on separate lines, and the
        // ticket is named after the bot answer's link text.
        assertEquals("orderNo: GP-1002\nitem: Monthly card\namount: 4.99 USD", ticket.getString("message"));
        assertEquals("Pick the order", ticket.getString("externalName"));
        assertEquals("u1", ticket.getString("userId"));
        // Sending also closes the picker.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void netCheckSpinnerStopsWhenTheCheckEnds() {
        HostActivity host = CsHost.launch("u1", 1);
        ElvaBotFragment page = (ElvaBotFragment) host.getSupportFragmentManager().getFragments().get(0);
        // The animation count is read first, because other animations may still be running from
        // the launch.
        int running = AnimationHandler.getAnimationCount();
        page.updateNetCheckingStatus(true);
        page.updateNetCheckingStatus(true);
        // Starting twice must add exactly one animation, not two.
        assertEquals(running + 1, AnimationHandler.getAnimationCount());
        page.updateNetCheckingStatus(false);
        // Stopping the check brings the count back to where it started.
        assertEquals(running, AnimationHandler.getAnimationCount());
    }
}
