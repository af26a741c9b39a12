/*
 * Callback through which the SDK reports a successful login, or a logout with a code.
 */
package com.zalnovio.sdk.callback;

import com.zalnovio.sdk.bean.LoginResultBean;

/**
 * Description: 登录结果回调接口
 */
public interface LoginListener {
    void onLoginSuccess(LoginResultBean.DataBean data);

    void onLogout(int code);
}
