/*
 * Loads the FAQ JSON file into two insertion-ordered maps, sections by id and FAQs by content id,
 * and answers page and search queries from them. Until prepareDataSource succeeds, or after reset,
 * every query yields an empty list, null or false. Each query reads the volatile reference once
 * into a local, so a reload that swaps the maps midway cannot mix two sets.
 */
package net.garrimex.data.localize;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance holding the FAQs of the FAQ file (LocalizeHelper.FLAG_FAQ). The file is plain
 * JSON:
 * {"sections": [{"id": "s1", "title": "Account", "parentId": ""}, ...],
 * "faqs": [{"contentId": "c1", "mainId": "m1", "sectionId": "s1", "title": "...", "content": "<p>html</p>"}, ...]}
 * A section with an empty parentId is a root section. The data is replaced as a whole, so readers
 * on other threads always see one consistent set.
 */
public enum FaqHelper {

    INSTANCE;

    /**
     * Told once the file has been read; success is false when there was no usable file.
     */
    public interface OnFaqDataPreparedCallback {
        void onFaqDataPrepared(boolean isSuccess);
    }

    /**
     * With seven matching titles, only the first five in file order are returned.
     */
    private static final int MAX_MATCHED_FAQ = 5;

    /**
     * Null until a parse succeeds and again after reset; a published FaqData is never changed,
     * only replaced.
     */
    private volatile FaqData mData;

    /**
     * Whether a non-empty FAQ file is on disk.
     */
    public static boolean isFaqFileCached() {
        // Only the size is checked, not the content, so this can be true while prepareDataSource
        // still reports failure for text that does not parse.
        File file = new File(LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_FAQ));
        return file.isFile() && file.length() > 0;
    }

    /**
     * Reads the FAQ file; a missing or unparsable file keeps the data read before. The callback
     * may be null.
     */
    public void prepareDataSource(OnFaqDataPreparedCallback callback) {
        boolean isSuccess = false;
        try {
            String data = FileUtil.getContentFromFile(LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_FAQ));
            // An empty or missing file leaves isSuccess false and mData untouched; text that is
            // not a JSON object throws from the JSONObject constructor and is caught below with
            // the same effect.
            if (!TextUtils.isEmpty(data)) {
                // The maps are fully built before the assignment, so readers see either the old
                // set or the new one.
                mData = parse(new JSONObject(data));
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onFaqDataPrepared(isSuccess);
        }
    }

    public boolean isDataPrepared() {
        return mData != null;
    }

    /**
     * The FAQ with this content id, or null.
     */
    public FaqContentEntity getFaqById(String contentId) {
        FaqData data = mData;
        return data == null || contentId == null ? null : data.faqMap.get(contentId);
    }

    /**
     * The rows of a section page: its sub-sections, then its FAQs. A null or empty id gives the
     * root sections.
     */
    public List<FaqListEntity> getFaqList(String sectionId) {
        List<FaqListEntity> list = new ArrayList<>();
        FaqData data = mData;
        if (data == null) {
            return list;
        }
        // Roots are sections whose parentId is "", and optString turns a missing parentId into "",
        // so such sections count as roots too.
        boolean isRoot = TextUtils.isEmpty(sectionId);
        String parentId = isRoot ? "" : sectionId;
        // An unknown id gives an empty section title but still lists any children and FAQs that
        // name it.
        Section current = isRoot ? null : data.sectionMap.get(sectionId);
        String sectionTitle = current == null ? "" : current.title;
        for (Section section : data.sectionMap.values()) {
            if (parentId.equals(section.parentId)) {
                // Example: for "s1" with sub-section "s2" (parent "s1") and FAQ "c1" in "s1", the
                // rows are type 2 "s2" then type 3 "c1", both carrying the title of "s1"; root
                // rows are type 1 with an empty section title.
                list.add(new FaqListEntity(isRoot ? 1 : 2, section.id, section.title, sectionTitle, ""));
            }
        }
        // FAQs are never listed at root level, so an FAQ with an empty sectionId appears on no
        // page, only in search.
        if (!isRoot) {
            for (FaqContentEntity faq : data.faqMap.values()) {
                if (sectionId.equals(faq.getSectionId())) {
                    list.add(new FaqListEntity(3, faq.getFaqContentId(), faq.getFaqTitle(), sectionTitle, ""));
                }
            }
        }
        return list;
    }

    /**
     * Scans every section for one naming this id as parent; an id with only FAQs gives false.
     */
    public boolean hasSubSection(String sectionId) {
        FaqData data = mData;
        if (data == null || sectionId == null) {
            return false;
        }
        for (Section section : data.sectionMap.values()) {
            if (sectionId.equals(section.parentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Titles of the FAQs whose title contains the input (ignoring case), at most five.
     */
    public List<String> getMatchedFaqTitles(String input) {
        List<String> list = new ArrayList<>();
        for (FaqContentEntity faq : getMatchedFaqs(input)) {
            list.add(faq.getFaqTitle());
        }
        return list;
    }

    /**
     * The same FAQs as search rows (display type 4, carrying the query).
     */
    public List<FaqListEntity> getSearchList(String input) {
        List<FaqListEntity> list = new ArrayList<>();
        for (FaqContentEntity faq : getMatchedFaqs(input)) {
            // input.trim() cannot fail on null here: a null input makes getMatchedFaqs return an
            // empty list, so the loop body never runs.
            list.add(new FaqListEntity(4, faq.getFaqContentId(), faq.getFaqTitle(), "", input.trim()));
        }
        return list;
    }

    private List<FaqContentEntity> getMatchedFaqs(String input) {
        FaqData data = mData;
        // Null, empty or blank input matches nothing, rather than every title.
        if (data == null || TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim())) {
            return Collections.emptyList();
        }
        // Example: "  PAY " becomes "pay" and matches "Payment failed"; both sides are lowered
        // with the default locale.
        String query = input.trim().toLowerCase(Locale.getDefault());
        List<FaqContentEntity> list = new ArrayList<>();
        for (FaqContentEntity faq : data.faqMap.values()) {
            String title = faq.getFaqTitle();
            if (!TextUtils.isEmpty(title) && title.toLowerCase(Locale.getDefault()).contains(query)) {
                list.add(faq);
                if (list.size() >= MAX_MATCHED_FAQ) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Queries return empty results until the next successful prepareDataSource; the file on disk
     * is left as it is.
     */
    public void reset() {
        mData = null;
    }

    private static FaqData parse(JSONObject json) {
        FaqData data = new FaqData();
        JSONArray sections = json.optJSONArray("sections");
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject item = sections.optJSONObject(i);
                if (item != null) {
                    Section section = new Section(item.optString("id"), item.optString("title"), item.optString("parentId"));
                    // A repeated id replaces the earlier section but keeps the earlier position in
                    // the map order.
                    data.sectionMap.put(section.id, section);
                }
            }
        }
        JSONArray faqs = json.optJSONArray("faqs");
        if (faqs != null) {
            for (int i = 0; i < faqs.length(); i++) {
                JSONObject item = faqs.optJSONObject(i);
                if (item != null) {
                    FaqContentEntity faq = new FaqContentEntity(item.optString("contentId"), item.optString("mainId"),
                            item.optString("sectionId"), item.optString("title"), item.optString("content"));
                    // FAQs with the same contentId collapse the same way, so only the last one
                    // with that id can be found.
                    data.faqMap.put(faq.getFaqContentId(), faq);
                }
            }
        }
        return data;
    }

    private static final class FaqData {
        final Map<String, Section> sectionMap = new LinkedHashMap<>();
        final Map<String, FaqContentEntity> faqMap = new LinkedHashMap<>();
    }

    private static final class Section {
        final String id;
        final String title;
        final String parentId;

        Section(String id, String title, String parentId) {
            this.id = id;
            this.title = title;
            this.parentId = parentId;
        }
    }
}
