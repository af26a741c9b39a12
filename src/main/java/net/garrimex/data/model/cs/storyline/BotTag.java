/*
 * Immutable id and name pair for one conversation tag from a bot reply; both values are stored
 * without checks.
 */
package net.garrimex.data.model.cs.storyline;

/**
 * A tag the bot put on the conversation; serialised as {"tagId": ..., "tagName": ...}.
 */
public class BotTag {

    private String tagId;
    private String tagName;

    public BotTag(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
