/*
 * Checks the speed and pitch dialogs opened from the play panel's menu. Each one is checked
 * against the live player's PlaybackParams and against the play_speed and play_pitch columns of
 * the music table. Seek-bar progress is a percentage, so 150 gives speed 1.5, and it is stored for
 * the current song. Ticking apply-all instead puts the speed in preferences for every song. The
 * helpers open a menu item and return its dialog, read the player's params, and read one column of
 * one music row.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.media.PlaybackParams;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.music.MusicDatabaseHelper;
import app.playback.MediaPlayerController;
import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;
import app.ui2.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BrightnessDialogTest {
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    @Test
    public void speedAndPitchFromThePlayMenuApplyToTheSongOrToAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackHost.library(2, 10);
        MainActivity activity = PlaybackHost.startMain();
        activity.findViewById(R.id.panel_play_pause).performClick();
        PlaybackHost.idle();
        // Reaching the engine through the bound service lets the test read the player's actual
        // params rather than what the dialog shows.
        MediaPlayerController engine = ((PlaybackBinder) activity.playerController.binding).service.playbackEngine;

        // Speed 1.5 for this song: the player takes it at once and the song keeps it.
        Dialog speed = open(activity, R.id.action_edit);
        ((SeekBar) speed.findViewById(R.id.seekbar)).setProgress(150);
        PlaybackHost.idle();
        // Progress 150 reaches the player as speed 1.5 at once, and the music row of _id 1, the
        // playing song, stores the raw progress "150".
        assertEquals(1.5f, params(engine).getSpeed(), 0.001f);
        assertEquals("150", column(app, "play_speed", "1"));

        // Pitch 0.8 for this song.
        Dialog pitch = open(activity, R.id.action_add_to_playlist);
        ((SeekBar) pitch.findViewById(R.id.seekbar)).setProgress(80);
        PlaybackHost.idle();
        assertEquals(0.8f, params(engine).getPitch(), 0.001f);
        assertEquals("80", column(app, "play_pitch", "1"));

        // The next song plays at its own (normal) speed and pitch ...
        activity.findViewById(R.id.play_pause).performClick();
        // This click moves playback to Song 2, which has no stored values, so both params fall
        // back to 1.
        PlaybackHost.idle();
        assertEquals("Song 2", activity.playerController.getCurrentSong().title);
        assertEquals(1f, params(engine).getSpeed(), 0.001f);
        assertEquals(1f, params(engine).getPitch(), 0.001f);

        // ... until a speed is applied to all songs.
        speed = open(activity, R.id.action_edit);
        ((SeekBar) speed.findViewById(R.id.seekbar)).setProgress(120);
        ((CheckBox) speed.findViewById(R.id.apply_all)).setChecked(true);
        // Ticking the box alone writes the current progress, 120, into the
        // apply_play_param_speed_all preference, with no further seek.
        assertEquals(120, AppUtils.getPreferences(app).getInt("apply_play_param_speed_all", -1));
        activity.findViewById(R.id.play_pause).performClick();
        PlaybackHost.idle();
        assertEquals("Song 1", activity.playerController.getCurrentSong().title);
        // Back on Song 1, the all-songs speed 1.2 wins over its own stored 150, while its own
        // pitch 0.8 stays, since only speed was applied to all.
        assertEquals(1.2f, params(engine).getSpeed(), 0.001f);
        assertEquals(0.8f, params(engine).getPitch(), 0.001f);
    }

    /**
     * Idling lets the menu action show its dialog; the assert fails fast if the item opened
     * nothing.
     */
    static Dialog open(MainActivity activity, int item) {
        activity.menuToolbar.getMenu().performIdentifierAction(item, 0);
        PlaybackHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static PlaybackParams params(MediaPlayerController engine) {
        return engine.player.getPlaybackParams();
    }

    /**
     * The column name is pasted into the SQL while the id is bound, so name must be a column of
     * music; the row is expected to exist.
     */
    static String column(Application app, String name, String id) {
        try (Cursor c = MusicDatabaseHelper.getDatabase(app).rawQuery("SELECT " + name + " FROM music WHERE _id = ?", new String[] {id})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
