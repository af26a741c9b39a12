/*
 * Response wrapper around one notice. type and freq are string codes that choose how the notice
 * shows and how often.
 */
package com.zalnovio.sdk.bean;

import app.sdk.base.ResponseData;

/**
 * The notice shown after login.
 */
public class NoticeBean extends ResponseData {

    public DataBean data;

    public static class DataBean {
        //NORMAL / CLOSE_SERVER / JUMP
        public String type;
        //EVERY_TIME / ONCE_PER_DAY
        public String freq;
        public String title;
        public String content;
        public String button_text;
        //JUMP 类型打开的链接
        public String button_jump;
    }
}
