/*
 * Turns bot reply JSON into ElvaBotMsg objects, whether the reply comes from the bundled story
 * file or from a server message. initBot parses the story once and keeps it in a static field.
 * getLocalWelcome and getLocalReply read that field, so until initBot has loaded a story they
 * return null or the fallback reply. All three public entry points pass their chosen JSON object
 * to getReply, which copies each optional key onto the message.
 */
package net.garrimex.ui.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.garrimex.common.Const;
import net.garrimex.data.localize.LocalizeHelper;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotFormUrl;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.cs.storyline.BotTag;
import net.garrimex.data.model.cs.storyline.BotUrl;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local bot and the bot replies. The story file (LocalizeHelper.FLAG_STORY) is plain JSON:
 * {"welcome": <reply>, "nodes": [{"keywords": ["refund", "pay"], "reply": <reply>}, ...],
 * "unknown": <reply>}
 * A reply, in the story as in the server's MQTT answers, is:
 * {"type": 1, "msg": "text", "template": "FAQ preview", "ticketId": "...", "stupid": false,
 * "similar": false, "userInput": "...", "url": {"title": "...", "address": "...?id=<faq content id>"},
 * "form": {"title": "...", "address": "...?a=b"}, "order": {"id": 1, "name": "...", "url": "https://..."},
 * "tags": [{"tagId": "...", "tagName": "..."}], "actions": ["...", "..."]}
 * with every key but "msg" optional; type 5 shows the reply as an FAQ answer.
 */
public class ElvaBotHelper {

    /**
     * Text of the fallback reply, used when the story has no "unknown" entry or was never loaded.
     */
    private static final String DEFAULT_UNKNOWN_MSG = "Sorry, I don't understand. Please try other words.";

    /**
     * Replaced whole by initBot. Each reader copies it into a local once, so a single call sees
     * one story even if a reload happens meanwhile.
     */
    private static volatile JSONObject sStory;

    /**
     * Loads the story file; Const.isLocalWelcomeAvailable tells whether it has a welcome.
     */
    public static void initBot(Context context) {
        try {
            String data = FileUtil.getContentFromFile(LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_STORY));
            // An empty or missing file leaves the previous story and the welcome flag as they
            // were.
            if (!TextUtils.isEmpty(data)) {
                JSONObject story = new JSONObject(data);
                // Assigned only after the text has parsed, so a malformed file never clears a
                // story loaded earlier; the exception is logged and swallowed.
                sStory = story;
                Const.isLocalWelcomeAvailable = story.optJSONObject("welcome") != null;
            }
        } catch (Exception e) {
            TLog.e("ElvaBotHelper init bot failed, " + e.getMessage());
        }
    }

    /**
     * The welcome of the local story, or null when there is none.
     */
    public static ElvaBotMsg getLocalWelcome() {
        JSONObject story = sStory;
        JSONObject welcome = story == null ? null : story.optJSONObject("welcome");
        // The welcome answers no input, so its user input is empty.
        return welcome == null ? null : getReply(welcome, "");
    }

    /**
     * The local story's answer. A keyword equal to the input matches exactly, one contained in it
     * matches by similarity; without a match the answer is the story's "unknown" reply, marked
     * as stupid so the server is asked.
     */
    public static ElvaBotMsg getLocalReply(String userInput) {
        // Input is trimmed and lowercased in the default locale, and keywords get the same
        // treatment, so "  Refund " matches the keyword "refund"; the untrimmed original is what
        // goes into the reply.
        String input = userInput == null ? "" : userInput.trim().toLowerCase(Locale.getDefault());
        JSONObject story = sStory;
        JSONArray nodes = story == null ? null : story.optJSONArray("nodes");
        JSONObject similarReply = null;
        // Null, empty or whitespace-only input skips matching and falls through to the unknown
        // reply.
        if (nodes != null && !TextUtils.isEmpty(input)) {
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.optJSONObject(i);
                JSONArray keywords = node == null ? null : node.optJSONArray("keywords");
                // Nodes without a keyword array or a reply object are ignored.
                if (keywords == null || node.optJSONObject("reply") == null) {
                    continue;
                }
                for (int j = 0; j < keywords.length(); j++) {
                    String keyword = keywords.optString(j).trim().toLowerCase(Locale.getDefault());
                    if (TextUtils.isEmpty(keyword)) {
                        continue;
                    }
                    // An exact match returns at once, even when an earlier node already gave a
                    // similar match, so exact always beats similar.
                    if (keyword.equals(input)) {
                        return getReply(node.optJSONObject("reply"), userInput);
                    }
                    // Only the first containing keyword in node order is kept: with a node for
                    // "pay" before one for "refund", the input "refund my pay" gets the "pay"
                    // node's reply.
                    if (similarReply == null && input.contains(keyword)) {
                        similarReply = node.optJSONObject("reply");
                    }
                }
            }
        }
        if (similarReply != null) {
            ElvaBotMsg botMsg = getReply(similarReply, userInput);
            // Set after getReply, so it overrides whatever "similar" value the story reply
            // carries.
            botMsg.setSimilarMatched(true);
            return botMsg;
        }
        JSONObject unknown = story == null ? null : story.optJSONObject("unknown");
        ElvaBotMsg botMsg;
        if (unknown != null) {
            botMsg = getReply(unknown, userInput);
        } else {
            // Built by hand with the same type and status that getReply gives a plain type-1
            // reply.
            botMsg = new ElvaBotMsg(1, 1003);
            botMsg.setBotMsg(DEFAULT_UNKNOWN_MSG);
            botMsg.setUserInput(userInput);
            // JSONObject.quote escapes the text, so the raw response stays valid JSON.
            botMsg.setRawResponse("{\"msg\":" + JSONObject.quote(DEFAULT_UNKNOWN_MSG) + "}");
        }
        // Set here in every unmatched case, overriding any "stupid": false in the story's unknown
        // reply.
        botMsg.setBotStupid(true);
        return botMsg;
    }

    /**
     * A reply the server sent over MQTT (the login welcome or an answer to alice.message.chat).
     *
     * @param isWelcome true for the welcome of the login reply, which answers no user input
     */
    public static ElvaBotMsg getMqttReply(String json, boolean isWelcome) {
        JSONObject reply;
        try {
            // Text that fails to parse, null included, is caught and replaced by an empty object,
            // giving an empty type-1 reply instead of an exception.
            reply = new JSONObject(json);
        } catch (Exception e) {
            reply = new JSONObject();
        }
        // An answer carries the input it replies to inside its JSON; the welcome gets an empty
        // one.
        ElvaBotMsg botMsg = getReply(reply, isWelcome ? "" : reply.optString("userInput"));
        if (isWelcome) {
            // A welcome is never marked stupid, whatever its JSON says.
            botMsg.setBotStupid(false);
        }
        return botMsg;
    }

    private static ElvaBotMsg getReply(JSONObject reply, String userInput) {
        // A missing or non-numeric type defaults to 1.
        int type = reply.optInt("type", 1);
        // An FAQ answer starts unrated, everything else is shown as delivered.
        ElvaBotMsg botMsg = new ElvaBotMsg(type, type == 5 ? 100 : 1003);
        // The raw JSON is kept whole, including keys this method does not read.
        botMsg.setRawResponse(reply.toString());
        botMsg.setUserInput(userInput);
        botMsg.setBotMsg(reply.optString("msg"));
        botMsg.setTemplate(reply.optString("template"));
        botMsg.setFaqTicketId(reply.optString("ticketId"));
        botMsg.setBotStupid(reply.optBoolean("stupid"));
        botMsg.setSimilarMatched(reply.optBoolean("similar"));

        // A link or form without an address is dropped entirely, its title included.
        JSONObject url = reply.optJSONObject("url");
        if (url != null && !TextUtils.isEmpty(url.optString("address"))) {
            botMsg.setBotUrl(new BotUrl(url.optString("title"), url.optString("address")));
        }
        JSONObject form = reply.optJSONObject("form");
        if (form != null && !TextUtils.isEmpty(form.optString("address"))) {
            botMsg.setBotFormUrl(new BotFormUrl(form.optString("title"), form.optString("address")));
        }
        JSONObject order = reply.optJSONObject("order");
        if (order != null) {
            // The order is taken whenever the object exists; its id is passed as whatever JSON
            // value it holds, or null when absent.
            botMsg.setBotOrderInfo(new BotOrderInfo(order.opt("id"), order.optString("name"), order.optString("url")));
        }
        JSONArray tags = reply.optJSONArray("tags");
        if (tags != null) {
            List<BotTag> tagList = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                // Non-object entries are skipped; missing tag fields become empty strings.
                JSONObject tag = tags.optJSONObject(i);
                if (tag != null) {
                    tagList.add(new BotTag(tag.optString("tagId"), tag.optString("tagName")));
                }
            }
            botMsg.setBotTagList(tagList);
        }
        JSONArray actions = reply.optJSONArray("actions");
        if (actions != null) {
            List<String> actionList = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                // Each entry is kept in its string form.
                actionList.add(actions.optString(i));
            }
            botMsg.setActions(actionList);
        }
        return botMsg;
    }
}
