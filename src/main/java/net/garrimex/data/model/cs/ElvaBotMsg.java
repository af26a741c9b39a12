/*
 * Extends a chat message with what a bot reply can carry: the text and the input it answers, and
 * the FAQ it points at. It also holds match flags, an optional link, form link and order picker,
 * tags and tap-able suggestions. Each optional part is a nullable field or list with an isHas
 * check that reports whether it is present. The lists start empty, and the checks also accept null
 * after a setter has stored one.
 */
package net.garrimex.data.model.cs;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.model.cs.storyline.BotFormUrl;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.cs.storyline.BotTag;
import net.garrimex.data.model.cs.storyline.BotUrl;

/**
 * A reply of the bot, from the local story or from the server (ElvaBotHelper). Type 5 when it
 * points at an FAQ, otherwise the type the reply names (1 by default).
 */
public class ElvaBotMsg extends ConversationMsg {

    private String botMsg;
    private String userInput;
    private String template;
    private String rawResponse;
    private String faqMainId;
    private String faqContentId;
    /**
     * All three flags default to false: a new reply counts as answered, exactly matched and not
     * yet viewed until set.
     */
    private boolean isBotStupid;
    private boolean isSimilarMatched;
    private boolean isFaqViewed;
    private BotUrl botUrl;
    private BotFormUrl botFormUrl;
    private BotOrderInfo botOrderInfo;
    /**
     * Both lists start empty, so a new message never returns null here, but the setters accept
     * null. isHasTag and isHasAction check for both null and empty.
     */
    private List<BotTag> botTagList = new ArrayList<>();
    private List<String> actions = new ArrayList<>();

    /**
     * Type and status pass straight to ConversationMsg, so the id is the creation time.
     */
    public ElvaBotMsg(int msgType, int msgStatus) {
        super(msgType, msgStatus);
    }

    public String getBotMsg() {
        return botMsg;
    }

    public void setBotMsg(String botMsg) {
        this.botMsg = botMsg;
    }

    /**
     * What the user said that this message answers ("" for a welcome).
     */
    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    /**
     * The preview text of the FAQ the message points at.
     */
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * The JSON object text the message was made from.
     */
    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public void setFaqMainId(String faqMainId) {
        this.faqMainId = faqMainId;
    }

    public String getFaqContentId() {
        return faqContentId;
    }

    public void setFaqContentId(String faqContentId) {
        this.faqContentId = faqContentId;
    }

    /**
     * True when the bot found no answer.
     */
    public boolean isBotStupid() {
        return isBotStupid;
    }

    public void setBotStupid(boolean botStupid) {
        isBotStupid = botStupid;
    }

    /**
     * True when the answer was matched by similarity, not exactly.
     */
    public boolean isSimilarMatched() {
        return isSimilarMatched;
    }

    public void setSimilarMatched(boolean similarMatched) {
        isSimilarMatched = similarMatched;
    }

    public boolean isFaqViewed() {
        return isFaqViewed;
    }

    public void setFaqViewed(boolean faqViewed) {
        isFaqViewed = faqViewed;
    }

    public BotUrl getBotUrl() {
        return botUrl;
    }

    public void setBotUrl(BotUrl botUrl) {
        this.botUrl = botUrl;
    }

    /**
     * True for any set object, even one whose title or address is empty; the same holds for the
     * form-link and order checks.
     */
    public boolean isHasUrl() {
        return botUrl != null;
    }

    public BotFormUrl getBotFormUrl() {
        return botFormUrl;
    }

    public void setBotFormUrl(BotFormUrl botFormUrl) {
        this.botFormUrl = botFormUrl;
    }

    public boolean isHasFormUrl() {
        return botFormUrl != null;
    }

    public BotOrderInfo getBotOrderInfo() {
        return botOrderInfo;
    }

    public void setBotOrderInfo(BotOrderInfo botOrderInfo) {
        this.botOrderInfo = botOrderInfo;
    }

    public boolean isHasOrderInfo() {
        return botOrderInfo != null;
    }

    /**
     * Returns the live list, so adding to it changes this message.
     */
    public List<BotTag> getBotTagList() {
        return botTagList;
    }

    public void setBotTagList(List<BotTag> botTagList) {
        this.botTagList = botTagList;
    }

    public boolean isHasTag() {
        return botTagList != null && !botTagList.isEmpty();
    }

    /**
     * Suggested answers the user can tap; a tap sends the text.
     */
    public List<String> getActions() {
        // The live list is returned, not a copy.
        return actions;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public boolean isHasAction() {
        return actions != null && !actions.isEmpty();
    }
}
