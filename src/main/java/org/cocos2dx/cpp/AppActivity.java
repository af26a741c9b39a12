/*
 * Hosts the Cocos2d-x game and wires push services, two SDK adapters and network monitoring into
 * the activity lifecycle. onCreate starts JPush and requests an FCM token, which is only logged.
 * It then stores the activity in static sContext, creates both adapters, registers a
 * NetworkStateAdapter receiver and sends the current network type to native code.
 * onActivityResult, onPause, onResume and onDestroy forward to ChannelAdapter and then
 * AwSDKAdapter, and onDestroy also unregisters the receiver. restartGame schedules a relaunch of
 * the app's launch activity and then ends the process.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Static handle read through getContext(). It is set in onCreate and cleared only in
     * restartGame, not in onDestroy.
     */
    private static AppActivity sContext;
    private NetworkStateAdapter m_networkReceiver = null;

    public static Context getContext() {
        return sContext;
    }


    private static native void setDumpPath(String path);


    // 开启屏幕常亮
    public void openHighlighted() {
        // Uses sContext, so it needs onCreate to have run. The window-flag change is posted to the
        // UI thread rather than made on the calling thread.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    // 关闭屏幕常亮
    public void closeHighlighted() {
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each adapter gets the result after the framework has handled it.
        ChannelAdapter.onActivityResult(requestCode, resultCode, data);
        AwSDKAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush

        Log.d("AppActivity", "JPush RegistrationID: " + JPushInterface.getRegistrationID(this));

//        获取firebase的pushToken
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token request is only logged. A successful one is logged too
                        // and is not passed on.
                        if (!task.isSuccessful()) {
                            Log.w("AppActivity", "JPush Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        Log.d("AppActivity", "JPush FCM token: " + task.getResult());
                    }
                });

        // Assigned before the adapters and the receiver setup below, which reach the activity
        // through getContext().
        sContext = this;

        // Both adapters get the activity after sContext is set, so any getContext() call they make
        // returns it.
        ChannelAdapter.onCreate(this, savedInstanceState);
        AwSDKAdapter.onCreate(this, savedInstanceState);

        m_networkReceiver = new NetworkStateAdapter();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // getContext() is this activity, so the receiver belongs to it and is removed in
        // onDestroy.
        getContext().registerReceiver(m_networkReceiver, intentFilter);
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager no initial network type is sent.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Initial network type for native code, on the GL thread: 1 for Wi-Fi, 2 for mobile, 0
            // when nothing is connected. A connected network of any other type sends no value.
            if (networkInfo != null &&
                networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkStateAdapter.runNativeOnSetNetworkType(1);
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    NetworkStateAdapter.runNativeOnSetNetworkType(2);
                }
            } else {
                NetworkStateAdapter.runNativeOnSetNetworkType(0);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChannelAdapter.onDestroy(this);
        AwSDKAdapter.onDestroy(this);
        // Uses sContext and pairs with the registration made in onCreate.
        getContext().unregisterReceiver(m_networkReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelAdapter.onPause(this);
        AwSDKAdapter.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelAdapter.onResume(this);
        AwSDKAdapter.onResume(this);
    }

    // 重启游戏
    public void restartGame() {
        // Clears the static handle before finishing. It then builds the launch intent for this
        // package and hands it to AlarmManager as a one-shot PendingIntent.
        sContext = null;
        finish();
        Context context = getApplicationContext();
        PackageManager packageManager = getBaseContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getBaseContext().getPackageName());

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The relaunch fires on the wall clock 500 ms after now, for example at t+500 ms when now
        // is t. System.exit then kills the current process, so the new start comes from the alarm.
        mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        System.exit(0);
    }
}
