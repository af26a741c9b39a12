package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the game's native (C++) side of AwSDKAdapter: records each native call with its
 * arguments as "method(args)", in order, and prints it, so a run or a test can read what the
 * game received.
 */
@Implements(AwSDKAdapter.class)
public class ShadowAwSDKAdapter {

    /** The native calls received so far, e.g. "nativeOnLogout(1)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String call) {
        calls.add(call);
        System.out.println("[game native] " + call);
    }

    @Implementation
    protected static void nativeOnLoginSuccess(String uid, String token, int isBindFacebook, int isBindGoogle) {
        record("nativeOnLoginSuccess(" + uid + ", " + token + ", " + isBindFacebook + ", " + isBindGoogle + ")");
    }

    @Implementation
    protected static void nativeOnLogout(int closeType) {
        record("nativeOnLogout(" + closeType + ")");
    }

    @Implementation
    protected static void nativeOnPaySuccess(String orderNum, String goodsId, String msg) {
        record("nativeOnPaySuccess(" + orderNum + ", " + goodsId + ", " + msg + ")");
    }

    @Implementation
    protected static void nativeOnPayFail(String orderNum, String goodsId, String amount, String errorMsg) {
        record("nativeOnPayFail(" + orderNum + ", " + goodsId + ", " + amount + ", " + errorMsg + ")");
    }

    @Implementation
    protected static void nativeOnPayCancel(String orderNum) {
        record("nativeOnPayCancel(" + orderNum + ")");
    }
}
