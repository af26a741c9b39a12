/*
 * Callback that receives game player data as one string on success.
 */
package com.zalnovio.sdk.callback;

/**
 * Description:获取游戏玩家数据回调接口
 */
public interface GameUserDataCallback {
    void onSuccessResult(String data);
}
