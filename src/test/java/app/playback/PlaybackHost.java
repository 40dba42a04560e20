package app.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.media.session.x_2;
import android.view.View;
import android.widget.ImageView;

import com.cytevia.music.TestSongs;
import com.cytevia.music.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.model.Music;
import app.music.LibraryTesting;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.playback.control.PlaybackClient;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.util.MusicLibrary;

/**
 * The tests' host: a library of real audio files (put in the database as the app's scan puts them),
 * a client bound to the service or MainActivity started, waits, and the app's statics reset
 * between tests.
 */
public final class PlaybackHost {
    private PlaybackHost() {
    }

    /**
     * Writes count songs ("Song i" by "Artist i", 1-based) of the given seconds into the device's
     * Music folder, the first ones with a one-colour cover each, and puts them in the library.
     */
    public static ArrayList<Music> library(int count, int seconds, int... coverColors) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File file = TestSongs.song(dir, "s" + i + ".mp3", "Song " + i, "Artist " + i, "Album", seconds,
                    i <= coverColors.length ? png(coverColors[i - 1], 40, 40) : null);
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

    /** A one-colour PNG picture. */
    public static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picture an image view shows, or null. */
    public static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** MainActivity started by the launcher for a returning user (privacy accepted, storage allowed). */
    public static MainActivity startMain() {
        return startMain(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    /**
     * MainActivity started with the intent for a returning user; the system binds its service.
     * The app's servers are offline unless the test has set one.
     */
    public static ActivityController<MainActivity> startMain(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppUtils.getPreferences(app).contains("server_base_url")) {
            offline();
        }
        AppUtils.putBoolean(app, "privacy", true);
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
        System.setProperty("robolectric.bindRealServices", "true");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The screen redrawn for the given time, as the display does during the play panel's slide. */
    public static void frames(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
        idle();
    }

    /** An app on the device that takes the intent (the package the intent names, or "some.app"). */
    public static void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = intent.getPackage() != null ? intent.getPackage() : "some.app";
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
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

    /** Lets the given time pass at once, then the background work it started. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Lets the tasks on other threads (loaders, downloads, image and crop tasks) run for a while,
     * with what they hand over to the main looper.
     */
    public static void waitForTasks() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Moves the clock in 50 ms steps (animation frames come as the clock moves, as on a device). */
    public static void idleFor(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
        }
    }

    /**
     * The app's process-wide statics, as a new process has them, once the test's background
     * tasks have ended (LibraryTesting.finishTasks).
     */
    public static void reset() throws Exception {
        LibraryTesting.finishTasks();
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
        x_2.shared = null;
    }
}
