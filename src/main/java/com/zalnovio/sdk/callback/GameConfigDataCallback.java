/*
 * Callback that receives game configuration data as one string on success.
 */
package com.zalnovio.sdk.callback;

/**
 * Description: 获取游戏配置回调接口
 */

public interface GameConfigDataCallback {
    void onSuccessResult(String data);
}
