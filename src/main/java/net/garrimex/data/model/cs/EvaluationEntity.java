/*
 * Holds the rating settings from the MQTT login reply: a star threshold and a list of reasons,
 * each carrying a flag the page toggles.
 */
package net.garrimex.data.model.cs;

import java.util.ArrayList;
import java.util.List;

/**
 * Rating settings from the MQTT login reply ("evaluation": {"detailStar": 2, "detail": [{"id":
 * "1", "msg": "Too slow"}]}). A rating at or below detailStar counts as negative, and the details
 * are the reasons offered then.
 */
public class EvaluationEntity {

    /**
     * Stays 0 when never set. With detailStar 2, ratings 1 and 2 count as negative and 3 does not.
     */
    private int detailStar;
    /**
     * Starts empty; it is null only after setDetail(null).
     */
    private List<DetailBean> detail = new ArrayList<>();

    public int getDetailStar() {
        return detailStar;
    }

    public void setDetailStar(int detailStar) {
        this.detailStar = detailStar;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public static class DetailBean {

        private String id;
        private String msg;
        /**
         * False on every newly made reason until the user ticks it.
         */
        private boolean selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Whether the user ticked this reason; local state, not from the server.
         */
        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
