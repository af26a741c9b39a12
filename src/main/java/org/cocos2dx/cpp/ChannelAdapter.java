/*
 * Holds only static methods and no state, so calling the hooks in any order or any number of times
 * has no effect. onActivityResult alone receives no AppActivity, only the request code, result
 * code and data.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

/**
 * Per-channel hooks that AppActivity forwards its lifecycle to. This build has no channel SDK, so
 * every hook does nothing; a channel build replaces this class with its own.
 */
public class ChannelAdapter {

    public static void onCreate(AppActivity appActivity, Bundle savedInstanceState) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onPause(AppActivity appActivity) {
    }

    public static void onResume(AppActivity appActivity) {
    }

    public static void onDestroy(AppActivity appActivity) {
    }
}
