package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the game's native (C++) side of AppActivity: records setDumpPath calls as
 * "setDumpPath(path)" and prints them. It extends ShadowActivity, so the activity keeps
 * Robolectric's activity shadow.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    /** The native calls received so far. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void setDumpPath(String path) {
        String call = "setDumpPath(" + path + ")";
        calls.add(call);
        System.out.println("[game native] " + call);
    }
}
