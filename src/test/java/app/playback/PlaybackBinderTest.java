/*
 * Checks the exit entry in MainActivity's toolbar menu: with a song playing, exit must finish the
 * activity, release the player, save the position and play history, stop the foreground service
 * and kill the process. The service is reached through the activity's player controller binding,
 * which Robolectric binds as a real service.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Process;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.service.MusicPlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void exitFromTheMenuSavesThePlaceAndStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackHost.library(2, 10);
        // startMain marks privacy accepted, grants the media permissions and turns on real service
        // binding before building the activity.
        MainActivity activity = PlaybackHost.startMain();
        activity.findViewById(R.id.panel_play_pause).performClick();
        PlaybackHost.idle();
        // Three seconds of play give a nonzero position to save.
        PlaybackHost.idleFor(3000);
        MusicPlaybackService service = ((PlaybackBinder) activity.playerController.binding).service;
        assertTrue(service.playbackEngine.player.isPlaying());
        int position = service.playbackEngine.getCurrentPosition();

        activity.mainToolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
        PlaybackHost.idle();
        assertTrue(activity.isFinishing());
        // The release happens after a delay that 250 ms of clock covers, so the player is checked
        // only then.
        PlaybackHost.idleFor(250);

        assertNull(service.playbackEngine.player);
        // The place at the moment of exit (the song played on for the 200 ms before it).
        int saved = AppUtils.getPreferences(app).getInt("music_play_position", 0);
        // The saved value equals the engine's position field and cannot be behind the position
        // read before exit.
        assertEquals(service.playbackEngine.position, saved);
        assertTrue(saved >= position);
        // Both library songs are in playHistory.
        try (Cursor history = MusicDatabaseHelper.getDatabase(app).rawQuery("SELECT origin_music_id FROM playHistory ORDER BY play_order", null)) {
            assertEquals(2, history.getCount());
        }
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
