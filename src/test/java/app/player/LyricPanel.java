package app.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        PlaybackHost.library(1, 30);
        saveLyric();
        ActivityController<MainActivity> controller = PlaybackHost.startMain(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity activity = controller.get();
        activity.findViewById(R.id.panel_play_pause).performClick();
        for (int i = 0; i < 250 && activity.playerController.getPlaylistInfo() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The panel slides open as the screen is redrawn.
        activity.findViewById(R.id.media_control_view).performClick();
        PlaybackHost.frames(activity, 600);
        return controller;
    }

    /** Saves the lyric of "Song 1" by "Artist 1" where the app keeps lyrics; returns its text. */
    public static String saveLyric() throws Exception {
        File lrc = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("GreenMusic"), "lyric/Artist 1 - Song 1.lrc");
        lrc.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            text.append(String.format("[00:%02d.00]line %d\n", i * 4, i));
        }
        Files.write(lrc.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return text.toString();
    }
}
