package app.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.playback.PlaybackHost;

/**
 * The lyric tests' start: one 30 s song whose saved lyric has a line every 4 s ("line 0" at 0 s,
 * "line 1" at 4 s ...), MainActivity started by a returning user, the song playing with its lyric
 * loaded, and the play panel open on its lyric page (about 0.6 s into the song).
 */
public final class LyricPanel {
    private LyricPanel() {
    }

    public static ActivityController<MainActivity> open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackHost.library(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), 1, 30);
        File lrc = new File(app.getExternalFilesDir("GreenMusic"), "lyric/Artist 1 - Song 1.lrc");
        lrc.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            text.append(String.format("[00:%02d.00]line %d\n", i * 4, i));
        }
        Files.write(lrc.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("privacy", true).commit();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
        System.setProperty("robolectric.bindRealServices", "true");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = controller.get();
        PlaybackHost.idle();
        activity.findViewById(R.id.panel_play_pause).performClick();
        for (int i = 0; i < 250 && activity.playerController.getPlaylistInfo() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The panel slides open as the screen is redrawn.
        activity.findViewById(R.id.media_control_view).performClick();
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < 600; t += 16) {
            later(16);
            window.draw(canvas);
        }
        return controller;
    }

    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        PlaybackHost.idle();
    }
}
