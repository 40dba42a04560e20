package com.cytevia.music.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;

/**
 * The system's part of running MusicPlaybackService for the widget, tile, shortcut and dudu bridge
 * tests. Robolectric only records startService/bindService: here the service is built first and
 * its binder handed to every later bind, so the clients that bind before it exists (the shortcut,
 * the tile, the service's own widget controller in onCreate) get it once it is created, as on a
 * device. The lyric and portrait servers are out of reach (PlaybackHost.offline).
 */
public final class PlayerHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<MusicPlaybackService> controller = Robolectric.buildService(MusicPlaybackService.class);

    public PlayerHost() {
        PlaybackHost.offline();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), new PlaybackBinder(controller.get()));
    }

    /**
     * Creates the service with the intent that started it (the next one Robolectric recorded), or
     * as already running when nothing has started it yet.
     */
    public MusicPlaybackService start() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        controller.withIntent(started != null ? started : new Intent(app, MusicPlaybackService.class)).create().startCommand(0, 1);
        settle();
        return controller.get();
    }

    /** Waits for the service's background work (queue restore, artwork) and runs what it posts. */
    public void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            PlaybackHost.idle();
            if (controller.get().playbackEngine.executor != null) {
                controller.get().playbackEngine.executor.submit(() -> { }).get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
