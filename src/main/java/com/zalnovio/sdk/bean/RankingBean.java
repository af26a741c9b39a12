/*
 * Response wrapper whose data is a list, each entry an image and its jump link. isShow is set
 * locally only.
 */
package com.zalnovio.sdk.bean;

import java.util.List;

import app.sdk.base.ResponseData;

/**
 * Ranking banners shown one after another after the notice.
 */
public class RankingBean extends ResponseData {

    public List<DataBean> data;

    public static class DataBean {
        public String img_normal;
        public String jump_url;
        //本地标记：是否已展示过
        public boolean isShow;
    }
}
