/*
 * Turns media button broadcasts into the app's own NOTIFY_* broadcasts. The next and previous keys
 * map directly, and the play, pause and play-pause keys map to NOTIFY_PLAY_PAUSE. Headset hook
 * presses are counted with a 300 ms timer, like the taps in GreenMusicTileService. Only key-down
 * events are used, so each press is acted on once.
 */
package com.cytevia.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Timer;

import app.playback.BroadcastTask;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * These fields are static because a new receiver instance handles each broadcast, and the
     * timer and count must survive between presses.
     */
    public static Timer pendingTimer;

    public static int clickCount;

    public static void cancelPendingClick() {
        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.MEDIA_BUTTON".equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent .EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            event.toString();
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            Intent aim = new Intent();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    aim.setAction("com.cytevia.greenmusic.NOTIFY_NEXT");
                    context.sendBroadcast(aim);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    aim.setAction("com.cytevia.greenmusic.NOTIFY_PRE");
                    context.sendBroadcast(aim);
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // Locking on the class keeps the shared count and timer consistent when
                    // presses arrive on different instances.
                    synchronized (RemoteControlReceiver.class) {
                        switch (clickCount) {
                            case 0:
                                clickCount++;
                                // Each press cancels the pending task, so rapid presses within 300
                                // ms leave only the latest BroadcastTask to run.
                                cancelPendingClick();
                                pendingTimer = new Timer();
                                pendingTimer.schedule(new BroadcastTask(this, aim, context, 0), 300);
                                break;
                            case 1:
                                clickCount++;
                                cancelPendingClick();
                                pendingTimer = new Timer();
                                pendingTimer.schedule(new BroadcastTask(this, aim, context, 1), 300);
                                break;
                            case 2:
                                clickCount++;
                                cancelPendingClick();
                                // A third press skips the timer, resets the count and sends the
                                // previous-track broadcast right away; a count above 2 matches no
                                // case and does nothing.
                                clickCount = 0;
                                aim.setAction("com.cytevia.greenmusic.NOTIFY_PRE");
                                context.sendBroadcast(aim);
                                break;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    aim.setAction("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
                    context.sendBroadcast(aim);
                    break;
            }
        }
    }
}
