/*
 * Immutable title and address pair for a link in a bot reply; nothing is validated, so the address
 * may be any string.
 */
package net.garrimex.data.model.cs.storyline;

/**
 * A link in a bot reply: the FAQ it answers with, or a plain link.
 */
public class BotUrl {

    private String urlTitle;
    private String urlAddress;

    public BotUrl(String urlTitle, String urlAddress) {
        this.urlTitle = urlTitle;
        this.urlAddress = urlAddress;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public String getUrlAddress() {
        return urlAddress;
    }
}
