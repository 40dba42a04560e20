package com.cytevia.music.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.cytevia.music.TestSongs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.model.Music;
import app.music.MusicRepository;
import app.playback.MediaScanner;
import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;
import app.ui2.AppUtils;
import app.util.MusicLibrary;
import stubs.ReplacementServer;

/**
 * The system's part of running MusicPlaybackService for the widget, tile, shortcut and dudu bridge
 * tests. Robolectric only records startService/bindService: here the service is built first and
 * its binder handed to every later bind, so the clients that bind before it exists (the shortcut,
 * the tile, the service's own widget controller in onCreate) get it once it is created, as on a
 * device. The lyric and portrait servers are a ReplacementServer with nothing to give.
 */
public final class PlayerHost {
    private static ReplacementServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<MusicPlaybackService> controller = Robolectric.buildService(MusicPlaybackService.class);

    public PlayerHost() throws Exception {
        File empty = new File(app.getCacheDir(), "server");
        empty.mkdirs();
        server = new ReplacementServer(empty);
        AppUtils.getPreferences(app).edit().putString("server_base_url", server.start(0)).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), new PlaybackBinder(controller.get()));
    }

    public static void reset() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
        PlaybackHost.reset();
    }

    /** Songs "Song i" by "Artist i" with a one-colour cover each, scanned into the library. */
    public static ArrayList<Music> library(int... coverColors) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaScanner scanner = new MediaScanner(app);
        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 0; i < coverColors.length; i++) {
            Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            cover.eraseColor(coverColors[i]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            cover.compress(Bitmap.CompressFormat.PNG, 100, png);
            songs.add(scanner.parseSong(TestSongs.song(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                    "s" + i + ".mp3", "Song " + i, "Artist " + i, "Album " + i, 30, png.toByteArray())));
        }
        ((MusicLibrary) MusicRepository.getInstance().store).insertSongs(app, songs);
        return songs;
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
