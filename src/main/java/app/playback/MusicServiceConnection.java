/*
 * Hands the playback service's binder to a PlaybackClient on connect and clears it on disconnect.
 * The first connection, tracked by the static sReady flag, runs TaskRunnable 24 on the background
 * executor, and later connections send message 1 to the client's handler.
 */
package app.playback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import app.compat.TaskRunnable;
import app.playback.control.PlaybackClient;

public final class MusicServiceConnection implements ServiceConnection {
    public final PlaybackClient owner;

    public MusicServiceConnection(PlaybackClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        PlaybackClient client = owner;
        client.binding = (PlaybackBinder) service;

        if (PlaybackClient.sReady) {
            ((Handler) client.handler)
                    .sendEmptyMessage(1);
        } else {
            PlaybackClient.sReady = true;
            BackgroundExecutor.instance.executor
                    .execute(new TaskRunnable(24, this));
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        PlaybackClient client = owner;
        client.binding = null;
        client.active = false;
    }
}
