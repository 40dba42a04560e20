package app.playback;

import android.content.Context;
import android.content.Intent;

import com.cytevia.music.service.RemoteControlReceiver;

import java.util.TimerTask;

/**
 * Resolves a counted click sequence once its timer fires.
 */
public final class BroadcastTask extends TimerTask {
    public final Context context;
    public final Intent intent;
    public final RemoteControlReceiver receiver;

    public final int mode;

    public BroadcastTask(RemoteControlReceiver receiver, Intent intent, Context context, int value) {
        mode = value;
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final void run() {
        // Mode 0 sends play/pause only if exactly one click was counted; any other mode sends next
        // only for exactly two. The timer is cancelled and the counter reset only on a match, as
        // any other count means a later press has already cancelled this timer. The passed intent
        // is reused with its action overwritten.
        synchronized (RemoteControlReceiver.class) {
            switch (mode) {
                case 0:
                    if (RemoteControlReceiver.clickCount == 1) {
                        RemoteControlReceiver.cancelPendingClick();
                        RemoteControlReceiver.clickCount = 0;
                        intent.setAction("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
                        context.sendBroadcast(intent);
                    }
                    return;
                default:
                    if (RemoteControlReceiver.clickCount == 2) {
                        RemoteControlReceiver.cancelPendingClick();
                        RemoteControlReceiver.clickCount = 0;
                        intent.setAction("com.cytevia.greenmusic.NOTIFY_NEXT");
                        context.sendBroadcast(intent);
                    }
                    return;
            }
        }
    }
}
