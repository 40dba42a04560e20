/*
 * Gives the custom equalizer screen a PlaybackController once the playback service binds, then has
 * it load the band levels. On disconnect the controller is cleared.
 */
package com.cytevia.music.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.playback.PlaybackBinder;

import com.cytevia.music.service.PlaybackController;

/**
 * The custom equalizer's link to the playback service: once bound, the seek bars load the bands.
 */
public final class EqualizerServiceConnection implements ServiceConnection {
    public final CustomEffect activity;

    public EqualizerServiceConnection(CustomEffect activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The bound service must return a PlaybackBinder, or this cast fails. The controller is
        // set before loadBands runs.
        activity.playbackService = new PlaybackController((PlaybackBinder) service);
        activity.loadBands();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so no controller outlives the connection.
        activity.playbackService = null;
    }
}
