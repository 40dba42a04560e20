/*
 * Drives the play panel's toolbar menu by item id on a MainActivity opened through LyricPanel,
 * then checks each effect in up to three places: the lyric views, the music row with _id 1 in the
 * database, and the "setting" shared preferences. Every press goes through menu(), which idles the
 * playback host, so posted work and saves have landed before the next assertion. The last test
 * also empties the process list and stops the activity, so the desktop-lyric overlay attaches,
 * then starts it again to see the overlay detach. PlaybackHost.reset runs after every test.
 */
package app.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import app.music.MusicDatabaseHelper;
import app.playback.DesktopLyricOverlay;
import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;
import app.player.LyricFragment;
import app.player.LyricPanel;
import app.player.LyricsPreviewFragment;

/**
 * J41: the play panel's menu moves the lyric earlier or later, hides and shows it and changes its
 * font size; the offset and the switch are saved with the song, the size in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuLyricTest {
    /**
     * Assigned at the start of each test; the helpers below read it, so they may only be called
     * after that.
     */
    private MainActivity activity;

    @After
    public void reset() throws Exception {
        // Runs after every test, failing ones included, so shared playback state does not carry
        // into the next test.
        PlaybackHost.reset();
    }

    private void menu(int id) {
        // Invokes the item as if chosen from the toolbar menu, with no flags; the idle that
        // follows lets the handler's posted work and saves finish before the caller asserts.
        activity.menuToolbar.getMenu().performIdentifierAction(id, 0);
        PlaybackHost.idle();
    }

    private int saved(String column) {
        // The column name is pasted into the SQL, so it must be a real column; the id is bound.
        // moveToFirst's result is not checked, so getInt throws if the row is missing.
        try (Cursor c = MusicDatabaseHelper.getDatabase(activity).rawQuery("SELECT " + column + " FROM music WHERE _id = ?", new String[]{"1"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private int fontSetting() {
        // -1 means the key was never written, which tells an unset size apart from a stored step
        // of 0; the second test relies on this.
        return activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("lyric_font_size", -1);
    }

    @Test
    public void theOffsetAndFontSizeItemsApplyAndAreSaved() throws Exception {
        activity = LyricPanel.open().get();
        LyricFragment lyricPage = (LyricFragment) activity.pageFragments.get(1);
        LyricsPreviewFragment preview = (LyricsPreviewFragment) activity.pageFragments.get(2);
        // Seek to 3 s and let 100 ms pass, so the lyric view settles on the line current at about
        // 3.1 s, index 0.
        activity.playerController.seekTo(3000);
        PlaybackHost.later(100);
        assertEquals(0, lyricPage.lyricView.currentIndex);

        // A second later: the 4 s line shows before 3.5 s.
        for (int i = 0; i < 10; i++) {
            // Each plus press adds 100 ms: ten presses store 1000, one minus then leaves 900, and
            // reset stores 0.
            menu(R.id.action_lyric_plus);
        }
        // After another 500 ms the position plus the 1000 ms offset has passed the next line's
        // start, so index 1 is current.
        PlaybackHost.later(500);
        assertEquals(1, lyricPage.lyricView.currentIndex);
        assertEquals(1000, saved("lyric_offset"));
        // The preview receives the same 1000 value, held in its pendingLineIndex field.
        assertEquals(1000, preview.pendingLineIndex);
        menu(R.id.action_lyric_minus);
        assertEquals(900, saved("lyric_offset"));
        menu(R.id.action_lyric_reset);
        assertEquals(0, saved("lyric_offset"));
        assertEquals(0, lyricPage.currentIndex);

        // Pixel size of 18 sp at the test display's density; step n gives 18 + n sp, so step 1 is
        // 19 sp and the preview text grows by 19/18.
        float sp18 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics());
        menu(R.id.action_lyric_font_plus);
        assertEquals(1, fontSetting());
        assertEquals(19, lyricPage.lyricView.fontSize);
        assertEquals(sp18 * 19 / 18, preview.firstLineView.getTextSize(), 0.01f);
        menu(R.id.action_lyric_font_minus);
        assertEquals(0, fontSetting());
        assertEquals(18, lyricPage.lyricView.fontSize);
        assertEquals(sp18, preview.firstLineView.getTextSize(), 0.01f);
    }

    @Test
    public void theSwitchHidesAndShowsTheLyricAndTheFontSizeStaysWithin0To15() throws Exception {
        activity = LyricPanel.open().get();
        LyricFragment lyricPage = (LyricFragment) activity.pageFragments.get(1);
        // The first press stores show_lyric 1, clears the view's lines and retitles the item with
        // lyric_hide.
        menu(R.id.action_lyric_switch);
        assertEquals(1, saved("show_lyric"));
        assertNull(lyricPage.lyricView.lyricLines);
        assertEquals(activity.getString(R.string.lyric_hide), activity.menuToolbar.getMenu().findItem(R.id.action_lyric_switch).getTitle());
        menu(R.id.action_lyric_switch);
        assertEquals(0, saved("show_lyric"));
        for (int i = 0; i < 250 && lyricPage.lyricView.lyricLines == null; i++) {
            // Turning the lyric back on reloads it off the main thread, so this polls up to 250 ×
            // 20 ms = 5 s, idling the main looper each round.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(lyricPage.lyricView.lyricLines);

        // At step 0 a decrease stores nothing, so the setting stays unset at -1.
        menu(R.id.action_lyric_font_minus);
        assertEquals(-1, fontSetting());
        // Sixteen increases stop at step 15, giving 18 + 15 = 33 sp.
        for (int i = 0; i < 16; i++) {
            menu(R.id.action_lyric_font_plus);
        }
        assertEquals(15, fontSetting());
        assertEquals(33, lyricPage.lyricView.fontSize);
    }

    @Test
    public void theDesktopLyricItemShowsTheFloatingLyricOnceTheAppIsInTheBackground() throws Exception {
        // The controller is kept to drive the activity's lifecycle later in the test.
        ActivityController<MainActivity> controller = LyricPanel.open();
        activity = controller.get();
        ShadowSettings.setCanDrawOverlays(true);
        menu(R.id.action_lyric);
        assertEquals(1, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("desktop_lyric_toggle", 0));
        // The overlay is reached through the bound service; while the app is in front it has
        // either no view yet or an unattached one.
        DesktopLyricOverlay overlay = ((PlaybackBinder) activity.playerController.binding).service.mediaSessionHelper.desktopLyric;
        assertFalse(overlay.lyricView != null && overlay.lyricView.isAttachedToWindow());

        // With no running processes listed, the app counts as being in the background once it
        // stops.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        controller.pause().stop();
        PlaybackHost.idle();
        assertTrue(overlay.lyricView.isAttachedToWindow());
        assertEquals("line 0", ((TextView) overlay.lyricView.findViewById(R.id.lyric_first_line)).getText().toString());

        controller.start().resume();
        PlaybackHost.idle();
        assertFalse(overlay.lyricView.isAttachedToWindow());
    }
}
