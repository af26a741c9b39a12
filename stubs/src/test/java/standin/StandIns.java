/*
 * What a run or a test needs around the app: starts the stand-in SDK server and report socket
 * server on 127.0.0.1, points the SDK's server settings at them, drives the main looper while
 * the SDK works, and prints what the SDK shows and what the game received.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovio.sdk.AwInSDK;
import com.zalnovio.sdk.bean.SocketAddress;

import com.facebook.internal.FacebookInitProvider;

import org.cocos2dx.cpp.ShadowAwSDKAdapter;
import org.cocos2dx.cpp.ShadowNetworkStateAdapter;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.sdk.base.CustomDialog;
import app.sdk.service.ApiClients;
import registry.DialogRegistry;

public class StandIns {

    public final SdkServer sdkServer = new SdkServer("1001", "local-app-key");
    public final ReportSocketServer socketServer = new ReportSocketServer();

    /**
     * Starts both servers and sets the SDK's server settings to them, before init. The manifest's
     * Facebook init provider is created as Android does at process start.
     */
    public static StandIns start() throws IOException {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        StandIns s = new StandIns();
        s.sdkServer.start(0);
        s.socketServer.start(0);
        ApiClients.baseUrl = s.sdkServer.baseUrl();
        AwInSDK.socketAddress = new SocketAddress("127.0.0.1", s.socketServer.port());
        return s;
    }

    public void stop() {
        sdkServer.stop();
        socketServer.stop();
    }

    /** Runs the main looper (its clock kept with real time) until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs an action that ends the process (System.exit) with the exit stopped, and returns the
     * exit status it asked for, or -1 when it did not exit.
     */
    public static int exitStatusOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Unlike the JDK's SecurityManager, whose checkExit throws only when exit
                // permission is denied, this override always throws, and it carries the requested
                // status as the message that the catch block parses back into an int.
                throw new SecurityException(String.valueOf(status));
            }

            // Unlike the JDK's SecurityManager, whose checkPermission throws when access is
            // denied, this empty override grants every permission, so only exits are stopped and
            // the finally block can restore the previous manager.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            return -1;
        } catch (SecurityException exit) {
            return Integer.parseInt(exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** The dialogs the SDK shows now. */
    public static List<CustomDialog> shownDialogs() {
        List<CustomDialog> shown = new ArrayList<>();
        for (CustomDialog dialog : DialogRegistry.dialogs) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The texts (and input hints) a dialog shows, in view order. */
    public static List<String> texts(CustomDialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the dialogs shown, the last toast and the native calls the game received. */
    public static void print() {
        for (CustomDialog dialog : shownDialogs()) {
            System.out.println("[SDK shows] " + dialog.tag + ": " + texts(dialog));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[SDK toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("[game received] " + ShadowAwSDKAdapter.calls + " " + ShadowNetworkStateAdapter.calls);
    }
}
