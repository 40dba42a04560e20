/*
 * Launches MainActivity through Robolectric, mostly via PlaybackHost.startMain, and checks what a
 * user sees and what the bound playback service does. Taps, key events, touch sequences and sensor
 * events go to real views and listeners. After each such input, PlaybackHost.idle, later or frames
 * advance the loopers before the view text, playerController state, toasts, dialogs, broadcasts or
 * the "setting" preferences are checked. The private helpers read view text, click and then idle,
 * simulate shakes, and reach the live playlist through the service binder. PlaybackHost.reset runs
 * after every test.
 */
package com.cytevia.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.TestSongs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.alert.AppDialog;
import app.model.Music;
import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;
import app.ui.dialog.PlaylistDialog;
import app.ui.dialog.VolumeDialog;
import app.ui2.AppUtils;
import app.util.MusicLibrary;
import app.music.LibraryTesting;
import app.music.MusicRepository;

/**
 * MainActivity from its launcher (or VIEW) intent, with the service the system creates on bind:
 * privacy and permissions, the mini player and play panel, an opened file, the sleep timer, shake
 * to skip, the volume dialog, the queue sheet and the theme refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /**
     * This is the preference file the activity writes its choices to, such as privacy, play_mode,
     * shake_level and timing_play_time.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Looks the view up under the given root, so it also works for list rows and dialogs and not
     * only the activity window.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Idles after the click so the work posted by the click has run before the caller asserts on
     * the result.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        PlaybackHost.idle();
    }

    @Test
    public void privacyIsAskedOnceThenStoragePermission() throws Exception {
        // Set before each build that relies on it, including the second launch below.
        System.setProperty("robolectric.bindRealServices", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlaybackHost.idle();
        AppDialog privacy = (AppDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Button -1 accepts privacy, which the stored flag below confirms.
        privacy.getButton(-1).performClick();
        assertTrue(settings().getBoolean("privacy", false));
        // The storage request is read only after later(150), once privacy has been accepted.
        PlaybackHost.later(150);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4096, request.requestCode);
        assertEquals("android.permission.READ_MEDIA_AUDIO", request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Recorded broadcasts are cleared first, so item 0 below is the one sent in answer to the
        // permission result.
        shadowOf(app).clearBroadcastIntents();
        // new int[2] holds two zeros, which Android reads as PERMISSION_GRANTED for both
        // permissions.
        activity.onRequestPermissionsResult(4096, request.requestedPermissions, new int[2]);
        assertEquals("com.cytevia.greenmusic.RELOAD_MUSIC", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The answer is kept: the next start shows no privacy page.
        ShadowDialog.reset();
        System.setProperty("robolectric.bindRealServices", "true");
        Robolectric.buildActivity(MainActivity.class).setup();
        PlaybackHost.idle();
        // The dialog record was reset above, so a null here means the second start showed no
        // dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void declinedPrivacyClosesAndRefusedStorageIsExplained() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(-2).performClick();
        assertTrue(first.isFinishing());
        assertFalse(settings().getBoolean("privacy", false));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        PlaybackHost.later(150);
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        // Both results are -1, which is PERMISSION_DENIED, and this leads to the explaining dialog
        // checked below.
        second.onRequestPermissionsResult(4096, request.requestedPermissions, new int[]{-1, -1});
        Dialog explained = ShadowDialog.getLatestDialog();
        assertTrue(explained.isShowing());
        TextView message = explained.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.ignore_scanner_permission), message.getText().toString());
    }

    @Test
    public void miniPlayerAndPanelDrivePlayback() throws Exception {
        // Three songs, which the titles Song 1 to Song 3 below show.
        PlaybackHost.library(3, 5);
        MainActivity activity = PlaybackHost.startMain();
        assertEquals("Song 1", text(activity, R.id.song_title));
        assertEquals("Artist 1", text(activity, R.id.song_artist));

        click(activity, R.id.panel_play_pause);
        assertTrue(activity.playerController.isPlaying());
        // These ids are used as they stand: skip_forward moves to Song 2, play_pause to Song 3,
        // and next_btn back to Song 2.
        click(activity, R.id.skip_forward);
        assertEquals("Song 2", text(activity, R.id.song_title));
        click(activity, R.id.play_pause);
        assertEquals("Song 3", text(activity, R.id.song_title));
        click(activity, R.id.next_btn);
        assertEquals("Song 2", text(activity, R.id.song_title));
        // In this layout the view with id current_time shows the title, and the view with id album
        // shows the elapsed time.
        assertEquals("Song 2", text(activity, R.id.current_time));

        click(activity, R.id.play_mode_btn);
        assertEquals(1, activity.playerController.getPlayMode());
        assertEquals(1, settings().getInt("play_mode", 0));
        // Mode 1 of the engine shuffles: its name and icon say so.
        assertEquals("Shuffle", ShadowToast.getTextOfLatestToast());
        // The button must show the shuffle drawable resource itself, not just any image.
        assertEquals(R.drawable.play_shuffle, shadowOf(activity.playModeButton.getDrawable()).getCreatedFromResId());

        SeekBar seekBar = activity.findViewById(R.id.progress_seekbar);
        seekBar.setProgress(3000);
        // Releasing the bar is what seeks. A 3000 progress lands the position between 3000 and
        // 3500 ms, which is shown as "00:03".
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        PlaybackHost.idle();
        int position = activity.playerController.getPosition();
        assertTrue(position >= 3000 && position < 3500);
        assertEquals("00:03", text(activity, R.id.album));

        // Tapping the mini player opens the panel, whose play button pauses.
        click(activity, R.id.media_control_view);
        // The panel slides open over animation frames, so they are run before inPlayPanel is read.
        PlaybackHost.frames(activity, 600);
        assertTrue(activity.inPlayPanel);
        assertTrue(activity.slidingLayout.getKeepScreenOn());
        click(activity, R.id.skip);
        // The playing state is checked only after 1100 ms more.
        PlaybackHost.later(1100);
        assertFalse(activity.playerController.isPlaying());
        // Tapping the cover closes the panel again after its frames.
        click(activity, R.id.cover);
        PlaybackHost.frames(activity, 600);
        assertFalse(activity.inPlayPanel);

        // The menu key opens the main menu.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PlaybackHost.idle();
        assertTrue(activity.mainToolbar.isOverflowMenuShowing());
    }

    @Test
    public void openedAudioFilePlays() throws Exception {
        PlaybackHost.library(2, 5);
        // The opened file lies outside the library folder, and opening it adds it to the library,
        // so the two prepared songs become 3.
        File first = TestSongs.song(new File(Environment.getExternalStorageDirectory(), "Download"), "x.mp3", "Opened", "Someone", "Else", 8);
        MainActivity activity = PlaybackHost.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(first))).get();
        assertEquals("Opened", activity.playerController.getCurrentSong().title);
        assertTrue(activity.playerController.isPlaying());
        assertEquals("Opened", text(activity, R.id.song_title));
        // The activity clears the intent's data once it has handled the file.
        assertNull(activity.getIntent().getData());
        ArrayList<Music> library = ((MusicLibrary) MusicRepository.getInstance().store).querySongs(1, activity, "");
        assertEquals(3, library.size());

        // A second file handed over while the app runs replaces the queue with it.
        File second = TestSongs.song(LibraryTesting.music(), "y.mp3", "Second", "Someone", "Else", 8);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(second)));
        PlaybackHost.idle();
        assertEquals("Second", text(activity, R.id.song_title));
        // The queue holds only the second file, not the library plus the new song.
        assertEquals(1, queue(activity).size());
    }

    @Test
    public void unsupportedFileIsRefused() throws Exception {
        File text = new File(LibraryTesting.music(), "notes.mp3");
        text.getParentFile().mkdirs();
        java.nio.file.Files.write(text.toPath(), "not audio".getBytes());
        // The device's decoder refuses it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(text.getAbsolutePath()), new IllegalArgumentException());
        MainActivity activity = PlaybackHost.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(text))).get();
        assertEquals(app.getString(R.string.open_unsupported), ShadowToast.getTextOfLatestToast());
        assertNull(activity.playerController.getCurrentSong());
    }

    @Test
    public void sleepTimerCountsDownAndPauses() throws Exception {
        PlaybackHost.library(1, 900);
        MainActivity activity = PlaybackHost.startMain();
        click(activity, R.id.panel_play_pause);
        assertTrue(activity.playerController.isPlaying());

        activity.mainToolbar.getMenu().performIdentifierAction(R.id.action_timming, 0);
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.alert.listView;
        // Row 1 starts a 10-minute timer, as the toast shows.
        options.performItemClick(options.getChildAt(1), 1, 1);
        PlaybackHost.idle();
        assertEquals(String.format(app.getString(R.string.timing_start), 10), ShadowToast.getTextOfLatestToast());

        activity.mainToolbar.showOverflowMenu();
        PlaybackHost.later(30_000);
        // After 30 s the menu item with id action_video shows the time left, which starts with
        // "09:".
        assertTrue(activity.mainToolbar.getMenu().findItem(R.id.action_video).getTitle().toString().startsWith("09:"));
        // This brings the total to 10 minutes. The pause is checked 1100 ms later, the item
        // returns to the feedback text, and the stored time becomes -1.
        PlaybackHost.later(9 * 60_000 + 30_000);
        PlaybackHost.later(1100);
        assertFalse(activity.playerController.isPlaying());
        assertEquals(app.getString(R.string.feedback), activity.mainToolbar.getMenu().findItem(R.id.action_video).getTitle().toString());
        assertEquals(-1, settings().getInt("timing_play_time", 0));
        assertEquals(app.getString(R.string.timing_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepTimerFirstOptionCancels() throws Exception {
        PlaybackHost.library(1, 900);
        MainActivity activity = PlaybackHost.startMain();
        click(activity, R.id.panel_play_pause);
        // Row 1 first starts a timer, and then row 0 cancels it.
        for (int choice : new int[]{1, 0}) {
            activity.mainToolbar.getMenu().performIdentifierAction(R.id.action_timming, 0);
            ListView options = ((AppDialog) ShadowDialog.getLatestDialog()).alert.listView;
            options.performItemClick(options.getChildAt(choice), choice, choice);
            PlaybackHost.idle();
        }
        assertEquals(app.getString(R.string.timing_cancel), ShadowToast.getTextOfLatestToast());
        // Eleven minutes pass, more than the 10 set, and the song still plays because the timer is
        // gone.
        PlaybackHost.later(11 * 60_000);
        assertTrue(activity.playerController.isPlaying());
        assertEquals(-1, settings().getInt("timing_play_time", 0));
    }

    /**
     * Sends times * 2 accelerometer readings that swing between +6 and -6 on all three axes. Each
     * reading is apartNanos after the last, so the gap decides whether the swings count as a
     * shake.
     */
    private void shake(int times, long apartNanos) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // Timestamps start from the current elapsed time so they run forward from the clock the
        // listener sees.
        long time = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i < times * 2; i++) {
            float v = i % 2 == 0 ? 6f : -6f;
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{v, v, v}).setTimestamp(time += apartNanos).build());
        }
        PlaybackHost.idle();
    }

    @Test
    public void shakeSkipsOnlyWhenTheSettingAllows() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity starts, so the activity can find it when
        // it registers its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PlaybackHost.library(3, 5);
        // Shake level 2 is committed before the start, so the activity reads it when it launches.
        settings().edit().putInt("shake_level", 2).commit();
        MainActivity activity = PlaybackHost.startMain();
        click(activity, R.id.panel_play_pause);
        // Swings 20 ms apart count as a shake and skip from Song 1 to Song 2.
        shake(1, 20_000_000L);
        assertEquals("Song 2", text(activity, R.id.song_title));
        // the same swings two seconds apart are ordinary movement, not a shake
        shake(1, 2_000_000_000L);
        assertEquals("Song 2", text(activity, R.id.song_title));
    }

    @Test
    public void doubleTapOnThePanelOpensTheVolumeDialog() throws Exception {
        MainActivity activity = PlaybackHost.startMain();
        // The taps go to the first page of the view pager, at (50, 50).
        View pages = activity.viewPager.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart, each lifted 10 ms after it goes down, make the double
        // tap.
        for (int i = 0; i < 2; i++, t += 100) {
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        PlaybackHost.idle();
        VolumeDialog dialog = (VolumeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        // The bar's range equals the stream's maximum, so progress maps one to one onto the
        // volume, as the 4 below shows.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A hardware volume key moves the bar to the level that the window sets once the key is down.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The level is changed between key down and key up, and the bar shows it once the key is
        // released.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(7, bar.getProgress());
    }

    @Test
    public void queueSheetListsPlaysReordersAndLocates() throws Exception {
        // Twelve songs, which the queue count below confirms.
        PlaybackHost.library(12, 5);
        MainActivity activity = PlaybackHost.startMain();
        click(activity, R.id.timing);
        PlaylistDialog sheet = (PlaylistDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.play_queue_count, 12), sheet.songCountText.getText().toString());
        ListView list = sheet.listView;
        assertEquals("Song 1", text(list.getChildAt(0), R.id.title));

        // Row 6 holds the seventh song, so clicking it plays Song 7.
        list.performItemClick(list.getChildAt(6), 6, 6);
        PlaybackHost.idle();
        assertEquals("Song 7", activity.playerController.getCurrentSong().title);
        assertTrue(activity.playerController.isPlaying());

        // Located: the playing song two rows below the top.
        list.setSelection(0);
        PlaybackHost.idle();
        sheet.findViewById(R.id.queue_locate).performClick();
        PlaybackHost.idle();
        // The playing song is at position 6; showing it two rows below the top leaves 6 - 2 = 4 as
        // the first visible position.
        assertEquals(4, list.getFirstVisiblePosition());

        // Dragged by its handle, the first song moves below the second.
        list.setSelection(0);
        PlaybackHost.idle();
        View row = list.getChildAt(0);
        // x is 5 px from the right edge, where the drag starts, at the vertical middle of the
        // first row.
        int x = list.getWidth() - 5;
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move goes one row height plus 2 px down, just past the second row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + row.getHeight() + 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + row.getHeight() + 2, 0));
        PlaybackHost.idle();
        List queue = queue(activity);
        assertEquals("Song 2", ((Music) queue.get(0)).title);
        assertEquals("Song 1", ((Music) queue.get(1)).title);
    }

    @Test
    public void themeChangeRedrawsTheBackgroundsAndStatusBarSpace() throws Exception {
        MainActivity activity = PlaybackHost.startMain();
        PlaybackHost.later(200);
        // The spacer keeps room for a status bar of the default height once the activity has run
        // for 200 ms.
        int statusBar = (int) activity.getResources().getDimension(R.dimen.default_statusbar_height);
        assertEquals(statusBar, activity.findViewById(R.id.spacer).getLayoutParams().height);
        // No skin has been chosen yet, so the panel background shows nothing.
        assertNull(PlaybackHost.shown(activity.findViewById(R.id.panel_background)));

        settings().edit().putString("skin_checked_name", "10_forest.png").commit();
        // After a skin name is stored, the refresh call draws both backgrounds.
        AppUtils.refreshBackground(activity, true);
        PlaybackHost.idle();
        assertNotNull(PlaybackHost.shown(activity.findViewById(R.id.background)));
        assertNotNull(PlaybackHost.shown(activity.findViewById(R.id.panel_background)));
    }

    private static List queue(MainActivity activity) {
        // Reaches through the binder to the service's live playlist, so the check sees the
        // engine's order rather than a copy held by the UI.
        return ((PlaybackBinder) activity.playerController.binding).service.playbackEngine.playlist;
    }

}
