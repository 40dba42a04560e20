package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Process;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.service.MusicPlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.music.MusicDatabaseHelper;
import app.ui2.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PlaybackBinderTest {
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /** MainActivity for a returning user (privacy accepted, storage allowed), bound to the service. */
    public static MainActivity startMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.getPreferences(app).edit().putBoolean("privacy", true).commit();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
        PlaybackHost.offline();
        System.setProperty("robolectric.bindRealServices", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        PlaybackHost.idle();
        return activity;
    }

    @Test
    public void exitFromTheMenuSavesThePlaceAndStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackHost.library(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), 2, 10);
        MainActivity activity = startMainActivity();
        activity.findViewById(R.id.panel_play_pause).performClick();
        PlaybackHost.idle();
        PlaybackHost.idleFor(3000);
        MusicPlaybackService service = ((PlaybackBinder) activity.playerController.binding).service;
        assertTrue(service.playbackEngine.player.isPlaying());
        int position = service.playbackEngine.getCurrentPosition();

        activity.mainToolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
        PlaybackHost.idle();
        assertTrue(activity.isFinishing());
        PlaybackHost.idleFor(250);

        assertNull(service.playbackEngine.player);
        // The place at the moment of exit (the song played on for the 200 ms before it).
        int saved = AppUtils.getPreferences(app).getInt("music_play_position", 0);
        assertEquals(service.playbackEngine.position, saved);
        assertTrue(saved >= position);
        try (Cursor history = MusicDatabaseHelper.getDatabase(app).rawQuery("SELECT origin_music_id FROM playHistory ORDER BY play_order", null)) {
            assertEquals(2, history.getCount());
        }
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
