/*
 * Immutable pair of a form title and address from a bot reply; nothing is checked, so either may
 * be null or empty.
 */
package net.garrimex.data.model.cs.storyline;

/**
 * A form link in a bot reply; the address already carries a query, the user parameters are
 * appended to it.
 */
public class BotFormUrl {

    private String formTitle;
    private String formAddress;

    public BotFormUrl(String formTitle, String formAddress) {
        this.formTitle = formTitle;
        this.formAddress = formAddress;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getFormAddress() {
        return formAddress;
    }
}
