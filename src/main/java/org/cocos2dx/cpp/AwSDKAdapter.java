/*
 * Bridges native game code and the AwInSDK login and payment SDK through static methods. onCreate
 * initialises the SDK with the activity and registers login and pay listeners. Each listener
 * callback queues a runnable on the GL thread that calls the matching native method. A successful
 * login caches the user's DataBean, a logout clears it, and pay() refuses to start while nothing
 * is cached, using the cached account as the payer id. The other static methods forward calls to
 * the SDK, and onResume and onPause keep GameState.isActive in step with the activity's foreground
 * state.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.PayData;
import com.zalnovio.sdk.bean.PayExtData;
import com.zalnovio.sdk.callback.LoginListener;
import com.zalnovio.sdk.callback.PayListener;
import com.zalnovio.sdk.util.ToastUtil;
import com.zalnovio.sdk.util.fastjson.FastJsonUtils;

import java.util.Map;

import state.GameState;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AwSDKAdapter {

    private static final String TAG = "AwSDKAdapter";

    /**
     * Set in onCreate and cleared in onDestroy. loginVariousOperations passes it to the SDK, so it
     * is null there after onDestroy.
     */
    private static AppActivity m_Context = null;
    /**
     * Non-null from onLoginSuccess until onLogout. pay() uses it as its logged-in check and takes
     * the account from it.
     */
    private static LoginResultBean.DataBean dataBean = null;

    public static void onCreate(AppActivity appActivity, Bundle savedInstanceState) {
        m_Context = appActivity;
        // The SDK receives the Application before it receives the activity.
        AwInSDK.getInstance().initApplication(m_Context.getApplication());
        AwInSDK.getInstance().init(m_Context);
        AwInSDK.getInstance().setLoginListener(new LoginListener() {

            @Override
            public void onLoginSuccess(final LoginResultBean.DataBean data) {
                dataBean = data;
                // The native call is queued to the GL thread instead of being made on the
                // callback's thread. The final parameters are captured for the runnable.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnLoginSuccess(data.account, data.token, data.is_bind_facebook, data.is_bind_google);
                    }
                });
            }

            @Override
            public void onLogout(final int code) {
                // Clearing the cache makes later pay() calls show a toast and return.
                dataBean = null;
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnLogout(code);
                    }
                });
            }
        });

        AwInSDK.getInstance().setPayListener(new PayListener() {
            @Override
            public void onSuccess(final String orderNum, final String orderId, final String payType) {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnPaySuccess(orderNum, orderId, payType);
                    }
                });
            }

            @Override
            public void onFail(final String orderNum, final String orderId, final String errorMsg, final String payType) {
                // Passes orderNum, orderId, errorMsg and payType to native code in that order.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnPayFail(orderNum, orderId, errorMsg, payType);
                    }
                });
            }

            @Override
            public void onCancel(final String orderNum) {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnPayCancel(orderNum);
                    }
                });
            }
        });
    }

    public static void onResume(AppActivity appActivity) {
        // true after onResume and false after onPause, matching the order in which AppActivity
        // forwards them.
        GameState.isActive = true;
    }

    public static void onPause(AppActivity appActivity) {
        GameState.isActive = false;
    }

    public static void onStop(AppActivity appActivity) {
    }

    public static void onDestroy(AppActivity appActivity) {
        m_Context = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AwInSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void startLogin() {
        AwInSDK.getInstance().startLogin();
    }

    public static void showSwitchAccountDialog() {
        AwInSDK.getInstance().showSwitchAccountDialog();
    }

    public static void logout() {
        AwInSDK.getInstance().logout();
    }

    public static void loginVariousOperations(int action, int type) {
        Log.d(TAG, "loginVariousOperations loginFrom:" + action  + "loginType:" + type);
        // Depends on m_Context, which onCreate sets.
        AwInSDK.getInstance().loginVariousOperations(m_Context, action, type);
    }

    public static void enterGameMain() {
        AwInSDK.getInstance().enterGameMain();
    }

    public static void pay(
            String goodsId, 
            String goodsName, 
            String amount, 
            String amount_unit, 
            String notify_url,
            String orderNum,
            String role_id, 
            String server_id,
            String extras_params) {
        Log.d(TAG, "AwSDKAdapter:pay "
        + "goodsId:" + goodsId 
        + ",goodsName:" + goodsName
        + ",amount:" + amount
        + ",amount_unit:" + amount_unit
        + ",notify_url:" + notify_url
        + ",orderNum:" + orderNum
        + ",role_id:" + role_id
        + ",server_id:" + server_id
        + ",extras_params:" + extras_params);

        // Without a cached login, the user sees a toast and no payment is sent to the SDK.
        if (dataBean == null) {
            ToastUtil.toast("未登录");
            return;
        }

        PayData payData = new PayData();
        payData.amount = amount;
        payData.goodsName = goodsName;
        payData.goodsId = goodsId;
        payData.amount_unit = amount_unit;
        payData.notify_url = notify_url;
        payData.orderNum = orderNum;
        // The payer id is the account from the most recent login success.
        payData.site_uid = dataBean.account;
        PayExtData extData = new PayExtData();
        extData.server_id = server_id;
        extData.role_id = role_id;
        // server_id and role_id are serialised together into ext as a JSON string, while
        // extras_params is passed through unchanged.
        payData.ext = FastJsonUtils.toJson(extData);
        payData.extras_params = extras_params;

        AwInSDK.getInstance().pay(payData);
    }

    public static void platformEventReport(String eventName, String eventJson) {
        Map eventData = null;
        // A null eventJson reaches the SDK as a null map. Otherwise the JSON is parsed into a Map.
        if (eventJson != null) {
            eventData = FastJsonUtils.toMap(eventJson);
        }
        Log.d(TAG, "platformEventReport:" + eventName);
        AwInSDK.getInstance().platformEventReport(eventName, eventData);
    }

    /**
     * Implemented in native code. This class calls these methods only from runnables queued on the
     * GL thread.
     */
    public static native void nativeOnLoginSuccess(String uid, String token, int isBindFacebook, int isBindGoogle);

    public static native void nativeOnLogout(int closeType);

    public static native void nativeOnPaySuccess(String orderNum, String goodsId, String msg);

    public static native void nativeOnPayFail(String orderNum, String goodsId, String amount, String errorMsg);

    public static native void nativeOnPayCancel(String orderNum);

}
