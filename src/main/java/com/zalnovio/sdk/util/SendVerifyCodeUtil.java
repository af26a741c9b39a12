/*
 * Runs a one-second tick chain on the shared main-thread Handler. send() resets the counter and
 * starts the chain, and each tick reposts itself until the counter reaches zero.
 */
package com.zalnovio.sdk.util;

import android.widget.TextView;

/**
 * Countdown on the "send code" button once a verify code was sent: the button is disabled and
 * shows the seconds left ("59s"), then gets its own text back and can be pressed again.
 */
public class SendVerifyCodeUtil {

    //倒计时秒数
    private static final int COUNT_DOWN_SECONDS = 60;

    private final TextView sendView;
    private final CharSequence sendText;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Because the counter drops before the check, the button shows 60s after send(), then
            // 59s down to 1s, and the 60th tick, about 60 s later, restores the label.
            secondsLeft--;
            if (secondsLeft <= 0) {
                sendView.setText(sendText);
                sendView.setEnabled(true);
                return;
            }
            sendView.setText(secondsLeft + "s");
            MainLooper.getInstance().postDelayed(this, 1000);
        }
    };

    public SendVerifyCodeUtil(TextView sendView) {
        this.sendView = sendView;
        // The label is captured once here, so the button must already show its normal text when
        // this object is built.
        this.sendText = sendView.getText();
    }

    /**
     * Starts the countdown (again from the top if one is running).
     */
    public void send() {
        MainLooper.getInstance().post(() -> {
            // Removing the pending tick first keeps a second send() from starting a second chain
            // that would make the count run twice as fast.
            MainLooper.getInstance().removeCallbacks(tick);
            secondsLeft = COUNT_DOWN_SECONDS;
            sendView.setEnabled(false);
            sendView.setText(secondsLeft + "s");
            MainLooper.getInstance().postDelayed(tick, 1000);
        });
    }
}
