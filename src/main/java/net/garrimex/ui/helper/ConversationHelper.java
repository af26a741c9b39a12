/*
 * Static factories that turn server JSON and user input into ConversationMsg objects for the chat
 * list, plus a pass-through to the local bot reply. getUserFormMsgList and getRetrievedMsgList
 * both parse each entry through getServerMsg, so every server message is built the same way.
 */
package net.garrimex.ui.helper;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds chat messages. Messages from the server (login "chat_private", history, pushChat,
 * pushFormChat) are objects
 * {"timeStamp": 1700000000000, "type": 1, "content": "text or image url", "nickname": "Anna"},
 * listed under "msgs" where there are several.
 */
public class ConversationHelper {

    /**
     * The messages under "msgs" of the object, oldest first as given.
     */
    public static List<ConversationMsg> getRetrievedMsgList(JSONObject json) {
        List<ConversationMsg> list = new ArrayList<>();
        // A null object, or a missing or non-array "msgs", gives an empty list. Entries that are
        // not objects are skipped.
        JSONArray msgs = json == null ? null : json.optJSONArray("msgs");
        if (msgs != null) {
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject item = msgs.optJSONObject(i);
                if (item != null) {
                    list.add(getServerMsg(item));
                }
            }
        }
        return list;
    }

    /**
     * One message from the server; it counts as delivered.
     */
    public static ConversationMsg getServerMsg(JSONObject item) {
        // A missing "type" defaults to 1. Status 1003 is the delivered status that getUserTextMsg
        // also uses on the bot page.
        ConversationMsg msg = new ConversationMsg(item.optInt("type", 1), 1003);
        // Without "timeStamp", the time already set by the constructor is kept.
        msg.setTimeStamp(item.optLong("timeStamp", msg.getTimeStamp()));
        // optString returns an empty string for a missing key, so content and nickname are never
        // null.
        msg.setMsgContent(item.optString("content"));
        msg.setNickname(item.optString("nickname"));
        return msg;
    }

    /**
     * The user's text. On the bot page it is delivered at once; on the conversation page it is
     * sending until the server confirms it.
     */
    public static ConversationMsg getUserTextMsg(boolean isBotPage, String content) {
        // Type 2 is used for the user's text, against the server default of 1. Status 1001 marks
        // the message as still sending.
        ConversationMsg msg = new ConversationMsg(2, isBotPage ? 1003 : 1001);
        msg.setMsgContent(content);
        return msg;
    }

    /**
     * The messages of a submitted form (the pushFormChat payload, {"msgs": [...]}); empty when the
     * payload cannot be read.
     */
    public static List<ConversationMsg> getUserFormMsgList(String payload) {
        try {
            // Text that is not valid JSON throws in the constructor and yields an empty list.
            // Valid JSON without "msgs" also yields an empty list, through getRetrievedMsgList.
            return getRetrievedMsgList(new JSONObject(payload));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The local bot's answer to the user's text.
     */
    public static ElvaBotMsg getBotReply(String userInput) {
        return ElvaBotHelper.getLocalReply(userInput);
    }
}
