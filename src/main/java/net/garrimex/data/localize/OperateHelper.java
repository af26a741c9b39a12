/*
 * Parses the OP file into sections holding articles, records in shared preferences which articles
 * the user opened, and tells the host whether unread ones remain. The expected order is
 * prepareHistoricDataSource with the old file, then prepareDataSource once the new file is
 * written; the second call compares the two texts to set the update flag and posts this helper on
 * the EventBus so subscribers re-read. Writers are synchronized and publish a new volatile list,
 * while readers iterate the current list without locking.
 */
package net.garrimex.data.localize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garrimex.common.Const;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.model.op.OperateArticle;
import net.garrimex.data.model.op.OperateSection;
import net.garrimex.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance holding the operation articles of the OP file (LocalizeHelper.FLAG_OP). The
 * file is plain JSON:
 * {"sections": [{"id": "op1", "title": "News", "articles": [{"mainId": "a1", "title": "...",
 * "imageUrl": "https://...", "updateDate": "2024-05-01", "content": "<p>html</p>"}]}]}
 * An article is unread until the user opens it; an article whose update date changes is unread
 * again. Read marks are kept in the shared preferences "garrimex_operate".
 */
public enum OperateHelper {

    INSTANCE;

    private static final String SP_NAME = "garrimex_operate";
    private static final String KEY_READ = "read_articles";

    /**
     * Starts as an empty list, never null, so lookups work before any file is loaded.
     */
    private volatile List<OperateSection> mSectionList = Collections.emptyList();
    /**
     * Text of the last file parsed; null before any load or after reset, in which case the next
     * prepareDataSource counts any content as an update.
     */
    private String mHistoricContent;

    /**
     * Loads the OP file already on disk, before a download replaces it, so the page has data
     * meanwhile.
     */
    public synchronized void prepareHistoricDataSource() {
        String content = readFile();
        // A missing or empty file keeps the current list; a parse failure leaves both the list and
        // the remembered text unchanged.
        if (!TextUtils.isEmpty(content)) {
            try {
                mSectionList = parse(content);
                mHistoricContent = content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the OP file and posts this helper on the EventBus; Const.isOperateFileHasUpdates tells
     * whether it differs from the file loaded before.
     */
    public synchronized void prepareDataSource() {
        String content = readFile();
        if (!TextUtils.isEmpty(content)) {
            try {
                mSectionList = parse(content);
                // Example: identical old and new text gives false; if prepareHistoricDataSource
                // never ran, mHistoricContent is null and the flag is true.
                Const.isOperateFileHasUpdates = !content.equals(mHistoricContent);
                mHistoricContent = content;
                // Runs after the new list is published, so the unread state is computed from the
                // new articles.
                notifyUnreadChanged();
                EventBus.getDefault().post(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<OperateSection> getSectionList() {
        return mSectionList;
    }

    /**
     * The articles of the section, or an empty list.
     */
    public List<OperateArticle> getArticleList(String sectionId) {
        // A null sectionId matches no section and gives the empty list.
        for (OperateSection section : mSectionList) {
            if (section.getId().equals(sectionId)) {
                return section.getArticleList();
            }
        }
        return Collections.emptyList();
    }

    /**
     * The article with this main id, or null.
     */
    public OperateArticle getArticleById(String mainId) {
        for (OperateSection section : mSectionList) {
            for (OperateArticle article : section.getArticleList()) {
                if (article.getFaqMainId().equals(mainId)) {
                    return article;
                }
            }
        }
        return null;
    }

    public boolean isArticleUnread(String mainId) {
        OperateArticle article = getArticleById(mainId);
        // An unknown id counts as read; a known one is unread unless its exact id@date mark is
        // stored.
        return article != null && !getReadMarks().contains(getReadMark(article));
    }

    /**
     * Marks the article as read.
     */
    public void updateOperateFaqUnreadStatus(String mainId) {
        OperateArticle article = getArticleById(mainId);
        SharedPreferences sp = getSp();
        // Without a context nothing is saved, and getReadMarks is then empty, so every article
        // still reads as unread.
        if (article == null || sp == null) {
            return;
        }
        // The set from getStringSet is copied because the stored instance must not be modified;
        // writing a new set is what makes apply persist the change.
        Set<String> marks = new HashSet<>(getReadMarks());
        // Marks only accumulate: marks of removed articles or of old update dates stay stored.
        marks.add(getReadMark(article));
        sp.edit().putStringSet(KEY_READ, marks).apply();
        notifyUnreadChanged();
    }

    /**
     * Whether any article is unread.
     */
    public boolean hasUnreadArticle() {
        // Reads the preferences once per article until the first unread one is found.
        for (OperateSection section : mSectionList) {
            for (OperateArticle article : section.getArticleList()) {
                if (isArticleUnread(article.getFaqMainId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read marks in preferences are kept, so articles opened before stay read after the same file
     * is loaded again.
     */
    public synchronized void reset() {
        mSectionList = Collections.emptyList();
        mHistoricContent = null;
    }

    /**
     * Tells the host's listener (Const.sOperationUnreadListener), if any, whether unread articles
     * remain, on the UI thread.
     */
    private void notifyUnreadChanged() {
        if (Const.sOperationUnreadListener != null) {
            // Computed on the calling thread at the time of the change; the listener receives that
            // value even if the state changes before the post runs.
            final boolean hasUnread = hasUnreadArticle();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the listener may be cleared between posting and
                    // running.
                    if (Const.sOperationUnreadListener != null) {
                        Const.sOperationUnreadListener.onOperationUnreadChanged(hasUnread);
                    }
                }
            });
        }
    }

    private static String getReadMark(OperateArticle article) {
        // Example: mainId "a1" with updateDate "d2" gives "a1@d2"; when the file changes the date
        // to "d3", the stored mark no longer matches and the article is unread again.
        return article.getFaqMainId() + "@" + article.getFaqUpdateDate();
    }

    private Set<String> getReadMarks() {
        SharedPreferences sp = getSp();
        return sp == null ? Collections.<String>emptySet() : sp.getStringSet(KEY_READ, Collections.<String>emptySet());
    }

    private SharedPreferences getSp() {
        Context context = GarriMexContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String readFile() {
        return FileUtil.getContentFromFile(LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_OP));
    }

    private static List<OperateSection> parse(String content) throws Exception {
        List<OperateSection> list = new ArrayList<>();
        // Text that is not a JSON object throws here, and the callers catch it.
        JSONArray sections = new JSONObject(content).optJSONArray("sections");
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject item = sections.optJSONObject(i);
                // Non-object entries are skipped; a section without an "articles" array is still
                // added, with no articles.
                if (item == null) {
                    continue;
                }
                OperateSection section = new OperateSection(item.optString("id"), item.optString("title"));
                JSONArray articles = item.optJSONArray("articles");
                if (articles != null) {
                    for (int j = 0; j < articles.length(); j++) {
                        JSONObject article = articles.optJSONObject(j);
                        if (article != null) {
                            section.getArticleList().add(new OperateArticle(article.optString("mainId"),
                                    article.optString("title"), article.optString("imageUrl"),
                                    article.optString("updateDate"), article.optString("content")));
                        }
                    }
                }
                list.add(section);
            }
        }
        return list;
    }
}
