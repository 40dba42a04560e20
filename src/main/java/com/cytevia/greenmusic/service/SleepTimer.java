/*
 * Keeps one app-wide countdown that reports the time left each second to a single registered
 * callback. The same callback is told when time runs out or when the countdown is cancelled.
 */
package com.cytevia.greenmusic.service;

import android.os.CountDownTimer;

import com.cytevia.greenmusic.util.TimeUtil;

public class SleepTimer {

    public interface SleepCallback {
        void onSleepTick(String time);

        void onSleepFinish();

        void onSleepCancel();
    }

    /**
     * Only one listener is held; setting another replaces it, and null silences all reports.
     */
    public SleepCallback sleepCallback;

    public CountDownTimer mCountDownTimer;

    public static SleepTimer mSleepTimer;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static SleepTimer getSleepTimer() {
        if (mSleepTimer == null) {
            mSleepTimer = new SleepTimer();
        }

        return mSleepTimer;
    }

    // 参数单位为分钟
    public void startSleep(long timeInMinutes) {
        // Stops any running countdown first, so starting again restarts it rather than running two
        // at once.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Minutes to milliseconds: 30 gives 1,800,000 ms, with a tick about every 1000 ms.
        mCountDownTimer = new CountDownTimer(timeInMinutes * 60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (sleepCallback != null) {
                    sleepCallback.onSleepTick(TimeUtil.getMediaTime((int) millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                if (sleepCallback != null) {
                    sleepCallback.onSleepFinish();
                }
            }
        };

        mCountDownTimer.start();
    }

    public void cancelSleep() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // The cancel callback fires even when no countdown was running.
        if (sleepCallback != null) {
            sleepCallback.onSleepCancel();
        }
    }

    public void setSleepCallback(SleepCallback sleepCallback) {
        this.sleepCallback = sleepCallback;
    }
}
