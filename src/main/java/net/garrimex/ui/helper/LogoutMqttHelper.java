/*
 * Holds the session's logout feedback type in a static field. updateType sets the field and
 * resetTypeWhenLogout clears it back to empty. The class also collects the distinct tags from a
 * list of stored bot messages for the logout message.
 */
package net.garrimex.ui.helper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the logout message tells about the bot session: the feedback type ("1" helpful, "2"
 * unhelpful, "7" form opened, "" nothing) and the tags of the session's bot messages.
 */
public class LogoutMqttHelper {

    /**
     * Starts empty, meaning no feedback; volatile so a write on one thread is seen by readers on
     * another.
     */
    private static volatile String sLogoutType = "";

    public static Object getLogoutType() {
        return sLogoutType;
    }

    public static void updateType(String type) {
        sLogoutType = type;
    }

    public static void resetTypeWhenLogout() {
        sLogoutType = "";
    }

    /**
     * The tags ({"tagId", "tagName"}) of the stored bot messages, each tag id once. A message is
     * the bot reply object (or its text) with its tags under "tags".
     */
    public static Object getTagsFromMessageList(JSONArray messages) {
        JSONArray tags = new JSONArray();
        // A null list gives an empty array, never null.
        if (messages == null) {
            return tags;
        }
        Set<String> tagIds = new HashSet<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject msg = messages.optJSONObject(i);
            if (msg == null) {
                try {
                    // A string entry is parsed as a reply object; one that does not parse is
                    // skipped.
                    msg = new JSONObject(messages.optString(i));
                } catch (Exception e) {
                    continue;
                }
            }
            JSONArray msgTags = msg.optJSONArray("tags");
            if (msgTags == null) {
                continue;
            }
            for (int j = 0; j < msgTags.length(); j++) {
                JSONObject tag = msgTags.optJSONObject(j);
                // Set.add returns false for an id seen before, so only the first tag with each id
                // is kept, in first-seen order: two messages both tagged "a" yield one "a". Tags
                // without an id all share the empty id, so only the first of them is kept.
                if (tag != null && tagIds.add(tag.optString("tagId"))) {
                    tags.put(tag);
                }
            }
        }
        return tags;
    }
}
