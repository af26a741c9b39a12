/*
 * On each connectivity broadcast, reads the active network and reports it to native code. A
 * connected Wi-Fi or mobile network sends type 1 or 2. A connected network of any other type sends
 * nothing. No connected network sends 0 followed by a bad-network flag of true. A missing
 * ConnectivityManager sends only the flag.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Reports network changes to native code, on the GL thread. The type codes match AppActivity: 1
 * for Wi-Fi, 2 for mobile, 0 for none.
 */
public class NetworkStateAdapter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null &&
                networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkStateAdapter.runNativeOnSetNetworkType(1);
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    NetworkStateAdapter.runNativeOnSetNetworkType(2);
                }
                // Returning here skips the bad-network report, so this receiver only ever sends
                // true for it and never false.
                return;
            }
            NetworkStateAdapter.runNativeOnSetNetworkType(0);
        }

        // Reached only when no network is connected or no ConnectivityManager is available.
        runNativeOnSetBadNetwork(true);
    }

    public static void runNativeOnSetNetworkType(final int networkType) {
        // The native call happens later on the GL thread, in queue order behind earlier reports.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                NetworkStateAdapter.nativeOnSetNetworkType(networkType);
            }
        });
    }

    public static void runNativeOnSetBadNetwork(final boolean badNetwork) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                NetworkStateAdapter.nativeOnSetBadNetwork(badNetwork);
            }
        });
    }

    public static native void nativeOnSetNetworkType(int networkStateType);

    public static native void nativeOnSetBadNetwork(boolean bad);
}
