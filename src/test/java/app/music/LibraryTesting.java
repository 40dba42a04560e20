package app.music;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.cytevia.music.DeviceMediaStore;
import com.cytevia.music.TestSongs;
import com.cytevia.music.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.model.Music;
import app.playback.BackgroundExecutor;
import app.playback.PlaybackHost;

/** Shared by the library's tests: a library of real files in the media store, waits and texts. */
public final class LibraryTesting {
    private LibraryTesting() {
    }

    /** The device's Music folder. */
    public static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** Alpha (Ann, Road, 30 s) and Beta (Bob, Road, 40 s) in Music/Road, Gamma (Ann, Sea, 50 s) in Music/Sea, in the media store. */
    public static void songs() throws Exception {
        File music = music();
        TestSongs.song(new File(music, "Road"), "a.mp3", "Alpha", "Ann", "Road", 30);
        TestSongs.song(new File(music, "Road"), "b.mp3", "Beta", "Bob", "Road", 40);
        TestSongs.song(new File(music, "Sea"), "c.mp3", "Gamma", "Ann", "Sea", 50);
        DeviceMediaStore.index(music);
    }

    /** songs(), imported as the scan screen imports them, and MainActivity started. */
    public static MainActivity startWithSongs() throws Exception {
        songs();
        MusicRepository.getInstance().scanMusic(RuntimeEnvironment.getApplication());
        return PlaybackHost.startMain();
    }

    /**
     * Lets time pass on the main looper until the condition holds (AsyncTasks run on real
     * threads; the lists post their first load 300 ms after their view is made).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The first sort key builds ICU's Han-Latin transliterator: seconds under Robolectric.
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Lets the library's loads (AsyncTasks), saves (BackgroundExecutor) and delayed reloads, which
     * each may start the other, end before the statics are reset: run later, they would reopen
     * this test's database for the next test.
     */
    public static void finishTasks() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quietRounds = 0; quietRounds < 3; i++) {
            if (i == 2400) {
                throw new AssertionError("background tasks still running");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(quietRounds > 0 ? 1000 : 25));
            PlaybackHost.idle();
            BackgroundExecutor.instance.executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
            quietRounds = quiet(tasks) ? quietRounds + 1 : 0;
        }
    }

    /**
     * The pool has no task for 75 ms: a task just handed to a worker counts as active only once
     * that thread takes it up.
     */
    private static boolean quiet(ThreadPoolExecutor tasks) throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                return false;
            }
            Thread.sleep(25);
        }
        return true;
    }

    public static String titles(List<?> songs) {
        StringBuilder sb = new StringBuilder();
        for (Object song : songs) {
            sb.append(sb.length() > 0 ? "," : "").append(((Music) song).title);
        }
        return sb.toString();
    }

    /** The music table's rows as "title|artist|album|seconds|folder name", ordered by title. */
    public static String rows() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = MusicDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).rawQuery(
                "SELECT title, artist, album, duration, folder FROM music ORDER BY title", null)) {
            while (c.moveToNext()) {
                String folder = c.getString(4);
                sb.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2))
                        .append('|').append(Math.round(Long.parseLong(c.getString(3)) / 1000.0))
                        .append('|').append(folder.substring(folder.lastIndexOf('/') + 1)).append('\n');
            }
        }
        return sb.toString();
    }
}
