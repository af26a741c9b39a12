/*
 * A tab's id and title with a mutable article list. The list starts empty, and since there is no
 * setter, articles are added to the list getArticleList returns.
 */
package net.garrimex.data.model.op;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the operation page with its articles.
 */
public class OperateSection {

    private String id;
    private String title;
    private List<OperateArticle> articleList = new ArrayList<>();

    public OperateSection(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<OperateArticle> getArticleList() {
        return articleList;
    }
}
