package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the game's native (C++) side of NetworkStateAdapter: records each native call
 * with its arguments as "method(args)", in order, and prints it.
 */
@Implements(NetworkStateAdapter.class)
public class ShadowNetworkStateAdapter extends ShadowBroadcastReceiver {

    /** The native calls received so far, e.g. "nativeOnSetNetworkType(1)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** The thread of each call, in the same order. */
    public static final List<String> threads = new CopyOnWriteArrayList<>();

    static void record(String call) {
        threads.add(Thread.currentThread().getName());
        calls.add(call);
        System.out.println("[game native] " + call);
    }

    @Implementation
    protected static void nativeOnSetNetworkType(int networkStateType) {
        record("nativeOnSetNetworkType(" + networkStateType + ")");
    }

    @Implementation
    protected static void nativeOnSetBadNetwork(boolean bad) {
        record("nativeOnSetBadNetwork(" + bad + ")");
    }
}
