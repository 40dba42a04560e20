/*
 * Turns media-button broadcasts into the app's own play/pause, next and previous broadcasts.
 * Dedicated media keys map straight to one action. The headset hook key is counted across presses
 * instead: a shared static counter and timer, guarded by the class lock, wait 300 ms after each
 * press, so one press toggles playback, two go to the next track and three go to the previous one.
 * The delayed actions are sent from the timer's background thread, not from onReceive.
 */
package com.cytevia.greenmusic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.cytevia.greenmusic.util.MLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:     线控按键接收器
 * 耳机按键单击播放/暂停，双击下一首，三击上一首
 */

public class RemoteControlReceiver extends BroadcastReceiver{
    /**
     * Presses of the headset hook key in the current burst; 0 means idle, and it is set back to 0
     * once an action is sent. It is shared by every receiver instance and touched only under the
     * class lock.
     */
    public static int clickCount;
    /**
     * Pending 300 ms wait for the current burst; it is replaced on each press, so only the latest
     * press's wait can fire.
     */
    public static Timer timer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }

            MLog.d("onReceive event = " + keyEvent);
            // Only key-down events count, so a press and its release are not seen as two clicks.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // One intent per event; its action is set just before sending, which may happen
                // later on a timer thread.
                final Intent playIntent = new Intent();

                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        synchronized (RemoteControlReceiver.class) {
                        // Example: a press at 0 ms sets the count to 1 and arms a wait ending at
                        // 300 ms. A press at 200 ms sets it to 2, cancels that wait and arms one
                        // ending at 500 ms. With no further press, the count is still 2 at 500 ms,
                        // so NEXT is sent and the count resets.
                        switch (clickCount) {
                            case 0:
                                clickCount++;
                                cancelClickCountTimer();
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        synchronized (RemoteControlReceiver.class) {
                                            // Checked again under the lock, in case a press raised
                                            // the count just as this task started.
                                            if (clickCount == 1) {
                                                cancelClickCountTimer();
                                                clickCount = 0;
                                                playIntent.setAction("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
                                                context.sendBroadcast(playIntent);
                                            }
                                        }
                                    }
                                }, 300);
                                break;
                            case 1:
                                clickCount++;
                                cancelClickCountTimer();
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        synchronized (RemoteControlReceiver.class) {
                                            if (clickCount == 2) {
                                                cancelClickCountTimer();
                                                clickCount = 0;
                                                playIntent.setAction("com.cytevia.greenmusic.NOTIFY_NEXT");
                                                context.sendBroadcast(playIntent);
                                            }
                                        }
                                    }
                                }, 300);
                                break;
                            // A third press needs no wait, so previous is sent at once and the
                            // burst ends.
                            case 2:
                                clickCount++;
                                cancelClickCountTimer();
                                clickCount = 0;
                                playIntent.setAction("com.cytevia.greenmusic.NOTIFY_PRE");
                                context.sendBroadcast(playIntent);
                                break;
                        }
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        playIntent.setAction("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
                        context.sendBroadcast(playIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playIntent.setAction("com.cytevia.greenmusic.NOTIFY_NEXT");
                        context.sendBroadcast(playIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playIntent.setAction("com.cytevia.greenmusic.NOTIFY_PRE");
                        context.sendBroadcast(playIntent);
                        break;
                    // Other key codes are ignored.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Cancels and drops the pending burst timer, if any. It is called both on a press and from
     * inside the timer's own task, where cancelling lets the running task finish but stops any
     * later runs.
     */
    public final void cancelClickCountTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
