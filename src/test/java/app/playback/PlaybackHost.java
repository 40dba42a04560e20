package app.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cytevia.music.TestSongs;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.model.Music;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.playback.control.PlaybackClient;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.util.MusicLibrary;

/**
 * The playback tests' host: a library of real audio files (put in the database as the app's scan
 * puts them), a client bound to the service, and the app's statics reset between tests.
 */
public final class PlaybackHost {
    private PlaybackHost() {
    }

    /** Writes count songs of the given seconds into dir and puts them in the library. */
    public static ArrayList<Music> library(File dir, int count, int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File file = TestSongs.song(dir, "s" + i + ".mp3", "Song " + i, "Artist " + i, "Album", seconds);
            Music music = new Music();
            music.musicId = String.valueOf(i);
            music.title = "Song " + i;
            music.artist = "Artist " + i;
            music.album = "Album";
            music.data = file.getAbsolutePath();
            music.folder = dir.getAbsolutePath();
            music.duration = String.valueOf(seconds * 1000);
            music.size = file.length();
            music.dateAdded = i;
            songs.add(music);
        }
        ((MusicLibrary) MusicRepository.getInstance().store).insertSongs(app, songs);
        return songs;
    }

    /**
     * Connects a new client as the app does; Robolectric then creates the service and binds it as
     * the system would (robolectric.bindRealServices).
     */
    public static PlaybackClient connect(PlaylistReadyListener listener) {
        offline();
        System.setProperty("robolectric.bindRealServices", "true");
        PlaybackClient client = new PlaybackClient(RuntimeEnvironment.getApplication());
        client.connect(listener);
        idle();
        return client;
    }

    /** The host has no internet: the app's servers (the online lyric search) point at a closed port. */
    public static void offline() {
        AppUtils.putString(RuntimeEnvironment.getApplication(), "server_base_url", "http://127.0.0.1:9");
    }

    /** Lets the background executor finish, then runs the main looper. */
    public static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                BackgroundExecutor.instance.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock in 50 ms steps (animation frames come as the clock moves, as on a device). */
    public static void idleFor(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
        }
    }

    /** The app's process-wide statics, as a new process has them. */
    public static void reset() throws Exception {
        System.clearProperty("robolectric.bindRealServices");
        if (MusicDatabaseHelper.database != null) {
            MusicDatabaseHelper.database.close();
        }
        MusicDatabaseHelper.database = null;
        MusicDatabaseHelper.instance = null;
        MusicRepository.instance = null;
        CallbackDispatcher.instance = null;
        PlaybackClient.sReady = false;
        PlaybackClient.sPaused = false;
        AppUtils.toast = null;
        AppUtils.defaultBitmap = null;
        AppUtils.defaultArtwork = null;
        AppUtils.defaultCover = null;
    }
}
