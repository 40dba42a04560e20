/*
 * Plays one song with a saved lyric through a service bound by PlaybackClient, with the process
 * list emptied so the app counts as in the background, and waits up to 5 s for the lyric to load.
 * Each test then sends the notification's lyric PendingIntent and inspects the
 * DesktopLyricOverlay. It reads the views the shadow WindowManager holds, the overlay's layout
 * params, the two line TextViews and the desktop_lyric_toggle preference. That preference reads 0
 * off, 1 shown and 2 locked. Playback is moved between lines by advancing the main looper with
 * idleFor.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.service.MusicPlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.model.Music;
import app.playback.control.PlaybackClient;
import app.player.LyricPanel;
import app.ui2.AppUtils;
import lyric.view.LyricControlView;

/**
 * J42: the notification's lyric button shows the desktop lyric over other apps (with the overlay
 * permission), the window follows playback, and its font size, colour and lock controls work.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopLyricOverlayTest {
    private Application app;
    private MusicPlaybackService service;
    /**
     * The service's overlay, which keeps its lyricView, layout params and window manager across
     * shows and hides.
     */
    private DesktopLyricOverlay overlay;

    @Before
    public void playASongWithLyrics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app is in the background (the desktop lyric waits while it is in front).
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        ArrayList<Music> songs = PlaybackHost.library(1, 30);
        LyricPanel.saveLyric();
        PlaybackClient client = PlaybackHost.connect(null);
        service = ((PlaybackBinder) client.binding).service;
        overlay = service.mediaSessionHelper.desktopLyric;
        client.playSong(songs.get(0));
        // Polls up to 250 × 20 ms = 5 s, idling the main looper each round, because the lyric is
        // loaded off the main thread and handed back to it.
        for (int i = 0; i < 250 && service.playbackEngine.currentLyrics == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    private void pressLyricButton() throws Exception {
        // Fires the notification button's PendingIntent, then idles so the service has handled it
        // before the caller asserts.
        service.notifier.lyricIntent.send();
        PlaybackHost.idle();
    }

    private String line(int id) {
        // Reads a line TextView by id from the overlay's current view, so the overlay must have
        // been shown at least once.
        return ((TextView) overlay.lyricView.findViewById(id)).getText().toString();
    }

    private java.util.List<View> windowViews() {
        // The shadow window manager lists the views added to it; the overlay counts as shown only
        // while its lyricView is in this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(overlay.windowManager)).getViews();
    }

    private int toggle() {
        // -1 means the preference was never written.
        return AppUtils.getPreferences(app).getInt("desktop_lyric_toggle", -1);
    }

    @Test
    public void theNotificationsLyricButtonShowsTheCurrentLineOverOtherApps() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Lets 4.5 s of playback pass before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        pressLyricButton();

        assertEquals(1, toggle());
        assertTrue(windowViews().contains(overlay.lyricView));
        // The overlay-application window type, which draws over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, overlay.layoutParams.type);
        assertEquals("line 1", line(R.id.lyric_second_line));
        assertEquals("line 2", line(R.id.lyric_first_line));
        // While the song plays, the overlay's play/pause button shows the pause drawable.
        assertEquals(R.drawable.ic_desktop_lyric_pause, shadowOf(overlay.lyricView.playPauseButton.getDrawable()).getCreatedFromResId());
        // It follows playback: at 8 s line 2 is highlighted, on the first view line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("line 2", line(R.id.lyric_first_line));
        assertEquals("line 3", line(R.id.lyric_second_line));
        // The highlighted line takes high_line_color from the preferences, with 0xffffff00 when it
        // is unset.
        assertEquals(AppUtils.getPreferences(app).getInt("high_line_color", 0xffffff00),
                ((TextView) overlay.lyricView.findViewById(R.id.lyric_first_line)).getCurrentTextColor());

        pressLyricButton();
        assertEquals(0, toggle());
        assertFalse(windowViews().contains(overlay.lyricView));
    }

    @Test
    public void withoutTheOverlayPermissionTheButtonOpensTheAppToAskForIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        pressLyricButton();
        // Without the permission no window is added; MainActivity is started with draw_overlay
        // true and the toggle is left at 0.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("draw_overlay", false));
        assertEquals(0, AppUtils.getPreferences(app).getInt("desktop_lyric_toggle", 0));
        assertFalse(windowViews().contains(overlay.lyricView));
    }

    @Test
    public void theWindowsFontColourAndLockControlsWork() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        pressLyricButton();
        LyricControlView view = overlay.lyricView;
        // The view is measured and laid out by hand at 480 px wide, so touch coordinates and
        // clicks below land on placed children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        TextView first = view.findViewById(R.id.lyric_first_line);

        // A tap shows the control bar.
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(view.findViewById(R.id.desktop_control_bottom).isShown());

        // Font size: one step up is 19 sp, kept in desktop_lyric_font_size; it stops at 0.
        float size = first.getTextSize();
        // The size before the click is the 18 sp base at step 0; one increase stores step 1 and
        // scales the text by 19/18, and two decreases leave step 0, not -1.
        view.findViewById(R.id.desktop_lyric_plus).performClick();
        assertEquals(1, AppUtils.getPreferences(app).getInt("desktop_lyric_font_size", -1));
        assertEquals(size * 19 / 18, first.getTextSize(), 0.01f);
        view.findViewById(R.id.desktop_lyric_minus).performClick();
        view.findViewById(R.id.desktop_lyric_minus).performClick();
        assertEquals(0, AppUtils.getPreferences(app).getInt("desktop_lyric_font_size", -1));
        assertEquals(size, first.getTextSize(), 0.01f);

        // Colours: the settings button opens the pickers; the left end of the first is red.
        view.findViewById(R.id.desktop_lyric_setting).performClick();
        // Laid out at 480 × 24 px, so a touch at x = 0 falls on the picker's left end; the pick is
        // stored and the first line's colour changes at once.
        View picker = view.findViewById(R.id.first_colorPickerView);
        picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 480, 24);
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
        assertEquals(0xFFFF0000, AppUtils.getPreferences(app).getInt("high_line_color", 0));
        assertEquals(0xFFFF0000, first.getCurrentTextColor());
        // A window that has shown no line yet keeps the pick (the right end is black) for its first line.
        picker = new LyricControlView(overlay.context, overlay.lyricsManager).findViewById(R.id.first_colorPickerView);
        // A new control view built on the overlay's context and lyrics manager; a touch at x = 480
        // picks its right end, and the stored colour becomes black.
        picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 480, 24);
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 480, 5, 0));
        assertEquals(0xFF000000, AppUtils.getPreferences(app).getInt("high_line_color", 0));

        // Lock: touches pass through the window, and the state is 2 until the lyric button unlocks.
        view.findViewById(R.id.desktop_lyric_lock).performClick();
        // Locking stores 2 and sets FLAG_NOT_TOUCHABLE; the lyric button then unlocks instead of
        // hiding, storing 1 and clearing the flag.
        PlaybackHost.idle();
        assertEquals(2, toggle());
        assertTrue((overlay.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        pressLyricButton();
        assertEquals(1, toggle());
        assertEquals(0, overlay.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
