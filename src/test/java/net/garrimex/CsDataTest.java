/*
 * Checks the help desk's data paths against a shared CsServer. Init downloads localized strings,
 * FAQ, operation articles and a bubble skin, while failed config and locale downloads must leave
 * no files and trigger no operation request. Further tests cover FAQ browsing, search and rating,
 * operation tabs that lead to the bot, and statistics, cached error logs and a game log upload.
 * posted parses JSON bodies out of the server's call log and tracked searches the statistics posts
 * among them, so most checks wait on what the server received. setUp clears that log before each
 * test, since the server outlives the tests.
 */
package net.garrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.CsHost.click;
import static standin.CsHost.find;
import static standin.CsHost.view;
import static standin.StandIns.runUntil;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.util.logger.GarriMexLogger;
import net.garrimex.data.localize.FaqHelper;
import net.garrimex.data.localize.LocalizeHelper;
import net.garrimex.data.localize.OperateHelper;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.CsHost;
import standin.CsServer;

/** Init and localized data, FAQ, operation articles, statistics and logs. */
@RunWith(RobolectricTestRunner.class)
public class CsDataTest {

    private static final String BOT_WELCOME = "Hi, I am the help bot. Ask me about your account, payments or refunds.";
    /**
     * Started on the first setUp and kept for the whole class.
     */
    private static CsServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = CsServer.start();
        }
        // Only the call log is cleared; other server state carries over between tests.
        server.calls.clear();
    }

    @After
    public void tearDown() {
        CsHost.close();
    }

    /** The JSON bodies posted to the path. */
    private static java.util.List<JSONObject> posted(String path) {
        // A JSON post is logged as 'POST ', the path, a space and the body, and the body is parsed
        // from the first '{'. Example: POST /x {"a":1} gives {"a":1}. A body that will not parse
        // fails the test and reports the whole entry.
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (String call : server.calls) {
            if (call.startsWith("POST " + path + " {")) {
                try {
                    list.add(new JSONObject(call.substring(call.indexOf('{'))));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(call, e);
                }
            }
        }
        return list;
    }

    private static boolean tracked(int trackType, String key, String value) {
        // Matches statistics posts by trackType and, when key is given, by that key's string value
        // inside extendData. With key null, only the type is compared and value is never read.
        return posted(API.TRACK_COLLECT).stream().anyMatch(j -> j.optInt("trackType") == trackType
                && (key == null || value.equals(j.optJSONObject("extendData").optString(key))));
    }

    @Test
    public void initFetchesTheLocalizedDataAndTheConfigLocaleAndSkinApply() {
        HostActivity host = CsHost.launch("u7", 1);
        // Init counts as done when the FAQ data is prepared, operation sections exist, the local
        // welcome is available and SkinHelper returns a resource for 7. All four are waited for
        // together for up to 20 s.
        assertTrue(runUntil(() -> FaqHelper.INSTANCE.isDataPrepared() && !OperateHelper.INSTANCE.getSectionList().isEmpty()
                && Const.isLocalWelcomeAvailable && !android.text.TextUtils.isEmpty(SkinHelper.getSkinResource(7)), 20000));
        assertTrue(server.calls.toString().contains("GET " + API.INIT_URL));
        assertTrue(server.calls.toString().contains("GET /cdn/FAQ/standin/faq.json"));
        // The show name and the search hint must come from the downloaded data.
        assertEquals("Stand-in help", Const.APP_SHOW_NAME);
        assertEquals("Search the help center", ResResolver.getString("garrimex_faq_search_hint"));

        // the downloaded bubble skin goes on the next bot message
        CsHost.send(host, "I want a refund");
        assertTrue(runUntil(() -> CsHost.row(host, "Ask for a refund with this form.") != null, 15000));
        View bubble = CsHost.row(host, "Ask for a refund with this form.").findViewById(ResResolver.getViewId("garrimex_admin_message_container"));
        // The skin arrives later than the message, so the bubble is polled until its background is
        // a bitmap.
        assertTrue(runUntil(() -> bubble.getBackground() instanceof BitmapDrawable, 10000));
        // a light skin, so the bubble's dark text and blue links stay readable
        assertTrue(android.graphics.Color.luminance(((BitmapDrawable) bubble.getBackground()).getBitmap().getPixel(0, 0)) > 0.8f);
    }

    @Test
    public void aFailedConfigOrLocaleDownloadWritesNoOperationData() throws Exception {
        // The context is initialised directly, without launching the host, and the config and
        // locale URLs are pointed at paths the server has no file for.
        GarriMexContext.getInstance().init(RuntimeEnvironment.getApplication());
        API.CONFIG_FILE_URL = server.baseUrl() + "/cdn/missing-config.json";
        API.LOCALE_FILE_URL = server.baseUrl() + "/cdn/missing-locale.json";
        LocalizeHelper.getLocalizeDataFromUrl(LocalizeHelper.FLAG_CUSTOM_CONFIG);
        LocalizeHelper.getLocalizeDataFromUrl(LocalizeHelper.FLAG_LOCALE);
        assertTrue(runUntil(() -> server.calls.toString().contains("missing-locale") && server.calls.toString().contains("missing-config"), 10000));
        // Once both requests have been seen, waiting 1.5 s more gives any follow-up request time
        // to show up before the absence checks.
        runUntil(() -> false, 1500);
        // No operation data request may follow, and neither local file may be written.
        assertFalse(server.calls.toString().contains(API.OP_URL));
        assertFalse(new File(LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_CUSTOM_CONFIG)).exists());
        assertFalse(new File(LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_LOCALE)).exists());
    }

    @Test
    public void faqSectionsQuestionsAndSearchOpenTheFaqWhichIsRated() {
        // as on a device, the search box gets no focus before it is touched
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        HostActivity host = CsHost.launch("u8", 3);
        assertTrue(runUntil(() -> view(host, "garrimex_rv_faq_list") != null && find(view(host, "garrimex_rv_faq_list"), "Account") != null, 20000));
        // Showing the FAQ list posts a statistic with source 0.
        assertTrue(runUntil(() -> tracked(22, "source", "0"), 10000));
        click(find(view(host, "garrimex_rv_faq_list"), "Account"));
        assertTrue(runUntil(() -> find(view(host, "garrimex_rv_faq_list"), "I forgot my password") != null, 5000));
        // Opening a section lists its questions and puts the section name in the title.
        assertEquals("Account", CsHost.<android.widget.TextView>view(host, "garrimex_tv_faq_title").getText().toString());

        click(find(view(host, "garrimex_rv_faq_list"), "I forgot my password"));
        Dialog sheet = CsHost.latestDialog();
        assertNotNull(sheet);
        // Opening a question posts a statistic with its id.
        assertTrue(runUntil(() -> tracked(2, "id", "c2"), 5000));
        click(find(sheet.getWindow().getDecorView(), "No"));
        // Answering No posts to LOG_COUNT_URL with id m2 and the two type fields. The sheet then
        // offers a suggestion.
        assertTrue(runUntil(() -> posted(API.LOG_COUNT_URL).stream().anyMatch(j -> "m2".equals(j.optString("id"))
                && "15".equals(j.optString("type1")) && "6".equals(j.optString("type2"))), 10000));
        assertNotNull(find(sheet.getWindow().getDecorView(), "Give a suggestion"));
        sheet.dismiss();

        // search: focus opens the search page, typing lists the matches, cancel goes back
        EditText search = view(host, "garrimex_et_search");
        // Cancel stays hidden until the search is active.
        assertEquals(View.GONE, view(host, "garrimex_tv_cancel_search").getVisibility());
        search.requestFocus();
        // Focus alone opens the search page; the short run lets it come up before any text is
        // typed.
        runUntil(() -> false, 300);
        search.setText("bind");
        assertTrue(runUntil(() -> find(view(host, "garrimex_rv_faq_list"), "How do I bind my account?") != null, 5000));
        // The search narrows the list, so the question that does not match is gone.
        assertNull(find(view(host, "garrimex_rv_faq_list"), "I forgot my password"));
        click(find(view(host, "garrimex_rv_faq_list"), "How do I bind my account?"));
        assertTrue(CsHost.texts(CsHost.latestDialog().getWindow().getDecorView()).contains("Was this helpful?"));
        CsHost.latestDialog().dismiss();
        click(view(host, "garrimex_tv_cancel_search"));
        // Cancel brings back the section list with its questions.
        assertTrue(runUntil(() -> find(view(host, "garrimex_rv_faq_list"), "I forgot my password") != null, 5000));
    }

    @Test
    public void operationTabsOpenAnArticleAndEndWithTheBotPage() {
        // a bot page first: MQTT stays connected after it closes
        HostActivity bot = CsHost.launch("u9", 1);
        assertTrue(runUntil(() -> CsHost.messages(bot).contains(BOT_WELCOME), 20000));
        CsHost.close();
        // the first start (no articles yet) shows them once they are downloaded
        OperateHelper.INSTANCE.reset();
        // The helper is reset and its cached file deleted, so this start has no articles and must
        // download them.
        new File(LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_OP)).delete();
        HostActivity host = CsHost.launch("u9", 4);
        // A statistic with type 21 must be posted within 5 s of the start.
        assertTrue(runUntil(() -> tracked(21, null, null), 5000));
        assertTrue(runUntil(() -> find(host.getWindow().getDecorView(), "Season 2 starts") != null, 20000));
        assertNotNull(find(host.getWindow().getDecorView(), "2024-05-01"));
        // The click goes to the view two levels above the title text, which opens the article
        // dialog.
        click((View) find(host.getWindow().getDecorView(), "Season 2 starts").getParent().getParent());
        assertNotNull(CsHost.latestDialog());
        // Opening the article posts a statistic with its id and type.
        assertTrue(runUntil(() -> tracked(2, "id", "a1") && tracked(2, "type", "2"), 10000));
        CsHost.latestDialog().dismiss();

        click(find(host.getWindow().getDecorView(), "Chat"));
        // The Chat tab leads to the bot page, whose welcome and answers must still work after the
        // earlier bot session closed.
        assertTrue(runUntil(() -> view(host, "garrimex_rv_msg_list") != null && CsHost.messages(host).contains(BOT_WELCOME), 10000));
        CsHost.send(host, "How do I bind my account?");
        assertTrue(runUntil(() -> find(view(host, "garrimex_rv_msg_list"), "Open Settings, tap Account") != null, 15000));
    }

    @Test
    public void statisticsCachedErrorLogsAndTheGameLogReachTheService() throws Exception {
        // The error is logged before the host starts, so it waits in the logger's cache until the
        // host sends it.
        GarriMexLogger.error("MQTT login failed", new IllegalStateException("no broker"));
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.log");
        Files.write(log.toPath(), "level 3 cleared".getBytes());
        // LOG_UPLOAD_PATH points at the game log written just above; its file name and content
        // must appear in the upload body.
        Const.LOG_UPLOAD_PATH = log.getAbsolutePath();
        HostActivity host = CsHost.launch("u10", 1);
        assertTrue(runUntil(() -> !posted(API.TRACK_EXCEPTION).isEmpty()
                && server.calls.toString().contains("POST " + API.UPLOAD_FILE_URL), 20000));
        JSONObject errors = posted(API.TRACK_EXCEPTION).get(0);
        assertEquals("u10", errors.getString("userId"));
        assertEquals("MQTT login failed", errors.getJSONArray("logs").getJSONObject(0).getString("message"));
        // Once sent, the logger's cached logs are emptied.
        assertTrue(runUntil(() -> GarriMexLogger.getInstance().getCachedLogs().length() == 0, 5000));
        String upload = server.calls.stream().filter(c -> c.startsWith("POST " + API.UPLOAD_FILE_URL)).findFirst().get();
        assertTrue(upload.contains("filename=\"game.log\"") && upload.contains("level 3 cleared"));

        // statistics: the bot shown and the send tap (after the init: with its privacy settings)
        CsHost.send(host, "hello");
        assertTrue(runUntil(() -> tracked(5, null, null) && tracked(31, null, null), 10000));
        JSONObject shown = posted(API.TRACK_COLLECT).stream().filter(j -> j.optInt("trackType") == 31).findFirst().get();
        assertEquals("u10", shown.getString("userId"));
        // The statistics post carries the device model but no OS version.
        assertTrue(shown.has("deviceModel") && !shown.has("osVersion"));
    }
}
