/*
 * Response wrapper around one user record. The binding flags and new_user are ints, and type holds
 * one of the login type names.
 */
package com.zalnovio.sdk.bean;

import app.sdk.base.ResponseData;

/**
 * Answer of every login call (token refresh, account, phone, visitor, Facebook, Google, password
 * change and reset): the user. The same DataBean is what SPUtils keeps as the current user and
 * as the saved accounts.
 */
public class LoginResultBean extends ResponseData {

    public DataBean data;

    public static class DataBean {
        //账号（唯一标识）
        public String account;
        //显示的账号（别名）
        public String show_account;
        //密码，账号快捷登录用
        public String pwd;
        //登录类型 LOGIN_VISITOR / LOGIN_FACEBOOK / LOGIN_GOOGLE / LOGIN_PHONE
        public String type;
        public String token;
        //绑定的手机号（打码）
        public String mobile;
        public int is_bind_mobile;
        //1-新用户
        public int new_user;
        public int is_bind_facebook;
        public int is_bind_google;
    }
}
