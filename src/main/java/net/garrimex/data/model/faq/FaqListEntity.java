/*
 * Immutable row of an FAQ list. Its display type decides which kind of id it holds and whether the
 * query field means anything.
 */
package net.garrimex.data.model.faq;

/**
 * A row of an FAQ list. Display types: 1 root section, 2 sub-section, 3 question, 4 search hit.
 * The id is a section id for 1 and 2 and an FAQ content id for 3 and 4.
 */
public class FaqListEntity {

    private int displayType;
    private String id;
    private String title;
    private String sectionTitle;
    private String query;

    /**
     * For a search for "pay", a row is type 4 with an FAQ content id as id and "pay" as query;
     * other rows pass "" as the query.
     */
    public FaqListEntity(int displayType, String id, String title, String sectionTitle, String query) {
        this.displayType = displayType;
        this.id = id;
        this.title = title;
        this.sectionTitle = sectionTitle;
        this.query = query;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title of the section the row is listed in ("" at the root).
     */
    public String getSectionTitle() {
        return sectionTitle;
    }

    /**
     * The searched text for a search hit, otherwise "".
     */
    public String getQuery() {
        return query;
    }
}
