/*
 * Runs the help-desk host in support mode against a shared CsServer and covers a live
 * conversation. It sends trimmed text and media, receives and withdraws agent messages, and
 * exercises the send timeout and retry. It also rates a closed ticket with reasons and translates
 * an agent message. Media is the content provider that describes picked files, and pick hands a
 * file to the page as the system picker's result. sentAs and last read what the server and the
 * message list hold. setUp clears the server's chat and restores acknowledgement with no active
 * ticket or pending rating, since the server object outlives each test.
 */
package net.garrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.CsHost.click;
import static standin.CsHost.data;
import static standin.CsHost.messages;
import static standin.CsHost.row;
import static standin.StandIns.runUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.helper.AttachmentHelper;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.CsHost;
import standin.CsServer;

/** Chat with support and translate, from HostActivity in support mode. */
@RunWith(RobolectricTestRunner.class)
public class CsConversationTest {

    private static final String WELCOME = "Hi, an agent will answer you here.";
    private static CsServer server;

    /** The system picker's side: describes a picked file content://cs.media/<name> (its bytes: pick()). */
    public static class Media extends ContentProvider {
        /**
         * Uses only the URI's last path segment as the file name, so other/clip.mp4 and clip.mp4
         * both map to clip.mp4 in the files directory.
         */
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row with the display name and the current byte size, the two columns that
            // describe a picked file.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The MIME type is chosen by extension only: a path ending in .mp4 is video/mp4, and
            // anything else is image/png.
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = CsServer.start();
        }
        // Resets the shared server: the chat log is cleared, chats are acknowledged again, and no
        // ticket is active or waiting for a rating.
        server.chat.clear();
        server.ticketActive = server.waitForRating = false;
        server.ackChats = true;
    }

    @After
    public void tearDown() {
        CsHost.close();
    }

    private HostActivity open() {
        // User u2 in mode 2, the support conversation; the agent's welcome text marks it ready.
        HostActivity host = CsHost.launch("u2", 2);
        assertTrue(runUntil(() -> messages(host).contains(WELCOME), 20000));
        return host;
    }

    /**
     * Returns the newest message in the list held by the page's adapter; an empty list makes get
     * throw.
     */
    private static ConversationMsg last(Activity host) {
        List<ConversationMsg> list = data(host);
        return list.get(list.size() - 1);
    }

    /** Picks the file as the system picker would hand it back to the page. */
    private static void pick(HostActivity host, String name, byte[] content) throws Exception {
        // Writes the content both to the file Media reports on and to the resolver's stream
        // supplier, so the size the query gives matches the stream the page opens. The result is
        // then handed straight to the host's first fragment as a PICK_IMAGE result.
        Uri uri = Uri.parse("content://cs.media/" + name);
        Files.write(Media.file(uri).toPath(), content);
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(content));
        Fragment page = host.getSupportFragmentManager().getFragments().get(0);
        page.onActivityResult(AttachmentHelper.PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * True when any chat.private message the server received has the given type and content
     * starting with url; startsWith means anything after the given URL is accepted.
     */
    private static boolean sentAs(int type, String url) {
        for (JSONObject chat : server.received("chat.private")) {
            if (chat.optInt("type") == type && chat.optString("content").startsWith(url)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendsTextImageAndVideoAndShowsAgentMessages() throws Exception {
        HostActivity host = open();
        // The text is sent with spaces around it; the checks expect it trimmed in the list and the
        // input field cleared.
        CsHost.send(host, "  Where is my gem pack?  ");
        // 1003 is the status a message reaches once the server acknowledges it; the timeout test
        // shows it is not reached while acknowledgements are withheld.
        assertTrue(runUntil(() -> last(host).getMsgStatus() == 1003, 10000));
        assertEquals("Where is my gem pack?", last(host).getMsgContent());
        assertEquals("", CsHost.<android.widget.EditText>view(host, "garrimex_et_input").getText().toString());

        // pushAgentMessage returns the message's timestamp, which withdraw uses to take back the
        // same message. The page must then remove it from the list.
        long ts = server.pushAgentMessage("Your pack is on its way");
        assertTrue(runUntil(() -> messages(host).contains("Your pack is on its way"), 10000));
        server.withdraw(ts);
        assertTrue(runUntil(() -> !messages(host).contains("Your pack is on its way"), 10000));

        // the attach button opens one system picker for images and videos, on SDK 35 with no permission
        click(CsHost.view(host, "garrimex_iv_attach"));
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(Arrays.asList("image/*", "video/*"), Arrays.asList(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));

        // Registers Media for the cs.media authority so the page's queries on picked URIs reach
        // it.
        Robolectric.setupContentProvider(Media.class, "cs.media");
        // An 8x8 bitmap encoded as PNG gives real image bytes; the video below is 4096 zero bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(host, "shot.png", png.toByteArray());
        // Images go out as type 6 with a URL under the server's /files/ path.
        assertTrue(runUntil(() -> sentAs(6, server.baseUrl() + "/files/") && last(host).getMsgStatus() == 1003, 15000));
        assertEquals(6, last(host).getMsgType());

        pick(host, "clip.mp4", new byte[4096]);
        // Videos go out as type 7 with a URL ending in the file name. The server must have stored
        // 4096 bytes and logged the upload with that name and size.
        assertTrue(runUntil(() -> sentAs(7, server.baseUrl() + "/files/clip.mp4") && last(host).getMsgStatus() == 1003, 15000));
        assertEquals(7, last(host).getMsgType());
        assertEquals(4096, server.files.get("clip.mp4").length);
        assertTrue(server.calls.toString().contains("POST " + API.UPLOAD_VIDEO_URL + " clip.mp4 4096"));
        // another file of the same name is sent with its own content
        pick(host, "other/clip.mp4", new byte[2048]);
        // other/clip.mp4 maps to the same local file and the same upload name. The 2048-byte size
        // in the upload log therefore shows that the new content was read and uploaded.
        assertTrue(runUntil(() -> server.calls.toString().contains("POST " + API.UPLOAD_VIDEO_URL + " clip.mp4 2048"), 15000));
    }

    @Test
    public void unansweredTextTimesOutAfter20SecondsAndIsRetried() {
        HostActivity host = open();
        int before = server.received("chat.private").size();
        // Acknowledgements are withheld so the message stays pending. The count taken before
        // sending lets the wait confirm that the server still received it.
        server.ackChats = false;
        CsHost.send(host, "Hello?");
        assertTrue(runUntil(() -> server.received("chat.private").size() > before, 10000));
        // idleFor moves the main looper's clock forward. At 19 s the message is still 1001, and
        // after 2 s more it is 1002, so the timeout falls between 19 and 21 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(1001, last(host).getMsgStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1002, last(host).getMsgStatus());
        // Lets the row redraw before its retry icon is read.
        runUntil(() -> false, 200);
        View retry = row(host, "Hello?").findViewById(ResResolver.getViewId("garrimex_iv_send_failed"));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Acknowledgements are switched back on before the retry, so the resend can reach 1003.
        server.ackChats = true;
        click(retry);
        assertTrue(runUntil(() -> last(host).getMsgStatus() == 1003, 10000));
        // The retry resends the same row: the list still holds a single Hello?, and the server has
        // received exactly two chats since the count was taken.
        assertEquals(1, messages(host).stream().filter("Hello?"::equals).count());
        assertEquals(before + 2, server.received("chat.private").size());
    }

    @Test
    public void closedTicketIsRatedNegativelyWithReasons() throws Exception {
        HostActivity host = open();
        // An agent message comes first and then the ticket ends. The rating bar must then replace
        // the input bar.
        server.pushAgentMessage("Anything else?");
        server.finishTicket();
        assertTrue(runUntil(() -> CsHost.view(host, "garrimex_ll_rate").getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, CsHost.view(host, "garrimex_ll_input").getVisibility());

        click(CsHost.view(host, "garrimex_btn_go_rate"));
        Dialog rate = CsHost.latestDialog();
        assertNotNull(rate);
        // Clicks the second child of the rating bar, which gives the two stars checked in the
        // evaluation below.
        click(((android.view.ViewGroup) CsHost.view(rate, "garrimex_rating_bar")).getChildAt(1));
        // with the check icon, the SEND label (where the layout centres it, plus the button's own
        // shift: a translate with no vertical part) still ends inside the button
        android.widget.TextView send = CsHost.view(rate, "garrimex_btn_confirm");
        float[] shift = {0};
        // A Canvas that only records translations. dy == 0 keeps the purely horizontal shifts,
        // leaving the label's horizontal offset summed in shift[0].
        send.draw(new android.graphics.Canvas() {
            @Override
            public void translate(float dx, float dy) {
                shift[0] += dy == 0 ? dx : 0;
            }
        });
        // The offset plus the left compound padding plus the right edge of the first text line
        // must fit within the width minus the right compound padding. Example: width 200, paddings
        // 40 and 10, line right 120 and offset 20 give 180, which is within 190.
        assertTrue(shift[0] + send.getCompoundPaddingLeft() + send.getLayout().getLineRight(0) <= send.getWidth() - send.getCompoundPaddingRight());
        click(send);

        // two stars, at most the server's detailStar 3: the reasons are asked for
        Dialog suggest = CsHost.latestDialog();
        ListView reasons = CsHost.view(suggest, "garrimex_lv_suggest");
        // The second reason row reads My problem is not solved; it is the one picked, and it is
        // sent with id 2.
        assertEquals("My problem is not solved", ((android.widget.TextView) reasons.getAdapter().getView(1, null, reasons)
                .findViewById(ResResolver.getViewId("garrimex_tv_suggest"))).getText().toString());
        View confirm = CsHost.view(suggest, "garrimex_btn_confirm");
        // Confirm stays disabled until a reason is picked.
        assertFalse(confirm.isEnabled());
        reasons.getAdapter().getView(1, null, reasons).performClick();
        assertTrue(confirm.isEnabled());
        click(confirm);

        assertTrue(runUntil(() -> !server.received("alice.chat.evaluate").isEmpty(), 10000));
        JSONObject evaluation = server.received("alice.chat.evaluate").get(0);
        assertEquals(2, evaluation.getInt("star"));
        // The evaluation carries the star count and only the picked reason, given as its id and
        // text.
        assertEquals("[{\"id\":2,\"msg\":\"My problem is not solved\"}]", evaluation.getJSONArray("quickReply").toString());
        assertTrue(CsHost.texts(CsHost.latestDialog().getWindow().getDecorView()).contains("Thanks for rating us"));
        // Confirming closes the rating dialog and shows a thank-you dialog.
        assertFalse(rate.isShowing());
        // After rating, the whole bottom bar is gone, so the closed ticket takes no further input.
        assertEquals(View.GONE, CsHost.view(host, "garrimex_ll_bottom").getVisibility());
    }

    @Test
    public void agentMessageIsTranslatedOnTap() throws Exception {
        // The static translate flag is set before launch so that agent rows get the translate icon
        // clicked below.
        Const.TOGGLE_TRANSLATE_CS_MESSAGE = true;
        HostActivity host = open();
        server.pushAgentMessage("Hola, tu pedido esta listo");
        assertTrue(runUntil(() -> row(host, "Hola, tu pedido esta listo") != null, 10000));
        click(row(host, "Hola, tu pedido esta listo").findViewById(ResResolver.getViewId("garrimex_iv_translate")));
        // The translated row shows the original, a dashed separator line and the translation; the
        // message list is printed if the wait fails.
        assertTrue(messages(host).toString(), runUntil(() ->
                messages(host).contains("Hola, tu pedido esta listo\n---------\nhello your order is ready"), 10000));
        // The translate request must have carried the original text as its content.
        assertTrue(server.calls.toString().contains("\"content\":\"Hola, tu pedido esta listo\""));
    }
}
