/*
 * Immutable record of one article on the operation page: main id, title, image URL, update date
 * text and HTML body. All five are set once in the constructor and only read after.
 */
package net.garrimex.data.model.op;

/**
 * An article of the operation page.
 */
public class OperateArticle {

    private String faqMainId;
    private String faqTitle;
    private String faqImageUrl;
    private String faqUpdateDate;
    private String faqContent;

    /**
     * All five are Strings, so a swap goes unnoticed by the compiler; the order is id, title,
     * image URL, date, body.
     */
    public OperateArticle(String faqMainId, String faqTitle, String faqImageUrl, String faqUpdateDate, String faqContent) {
        this.faqMainId = faqMainId;
        this.faqTitle = faqTitle;
        this.faqImageUrl = faqImageUrl;
        this.faqUpdateDate = faqUpdateDate;
        this.faqContent = faqContent;
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public String getFaqTitle() {
        return faqTitle;
    }

    public String getFaqImageUrl() {
        return faqImageUrl;
    }

    /**
     * The update date as the file gives it, shown as is.
     */
    public String getFaqUpdateDate() {
        return faqUpdateDate;
    }

    /**
     * The article body as HTML.
     */
    public String getFaqContent() {
        return faqContent;
    }
}
