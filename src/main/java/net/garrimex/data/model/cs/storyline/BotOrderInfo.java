/*
 * Immutable value for a bot reply's order picker, keeping the id, name and service URL exactly as
 * given.
 */
package net.garrimex.data.model.cs.storyline;

/**
 * An order picker offered by the bot: the game's order service at url lists the orders of the
 * user (SendingBillHelper).
 */
public class BotOrderInfo {

    /**
     * Held as Object so that a numeric id keeps its type; readers must check or convert it.
     */
    private Object id;
    private String name;
    private String url;

    public BotOrderInfo(Object id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /**
     * The id as the reply gave it (number or text).
     */
    public Object getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
