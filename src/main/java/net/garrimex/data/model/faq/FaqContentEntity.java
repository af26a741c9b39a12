/*
 * Immutable record of one FAQ: two ids, the owning section's id, a title and an HTML body, all set
 * once in the constructor and only read after.
 */
package net.garrimex.data.model.faq;

/**
 * One FAQ of the FAQ file. The content id is the one FAQ links carry ("...?id=<contentId>"), the
 * main id is the FAQ's id across languages.
 */
public class FaqContentEntity {

    private String faqContentId;
    private String faqMainId;
    private String sectionId;
    private String faqTitle;
    private String faqContent;

    /**
     * All five arguments are Strings, so the compiler cannot catch a swap; the order is content
     * id, main id, section id, title, body.
     */
    public FaqContentEntity(String faqContentId, String faqMainId, String sectionId, String faqTitle, String faqContent) {
        this.faqContentId = faqContentId;
        this.faqMainId = faqMainId;
        this.sectionId = sectionId;
        this.faqTitle = faqTitle;
        this.faqContent = faqContent;
    }

    public String getFaqContentId() {
        return faqContentId;
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getFaqTitle() {
        return faqTitle;
    }

    /**
     * The FAQ body as HTML.
     */
    public String getFaqContent() {
        return faqContent;
    }
}
