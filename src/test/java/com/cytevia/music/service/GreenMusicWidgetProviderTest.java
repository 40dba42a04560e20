/*
 * Tests GreenMusicWidgetProvider through ShadowAppWidgetManager. addWidget creates the widget,
 * whose onUpdate starts MusicPlaybackService; PlayerHost.start then creates the service from that
 * started intent. tap clicks the album image, picks the started service intent that has
 * flag_appwidget and delivers it with startCommand, then waits for the widget controller's timer
 * to clear. The cover's centre colour follows the current song, and with no songs a tap opens
 * MainActivity.
 */
package com.cytevia.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import app.playback.PlaybackHost;

@RunWith(RobolectricTestRunner.class)
public class GreenMusicWidgetProviderTest {
    PlayerHost host;
    ShadowAppWidgetManager widgets;
    /**
     * The id returned by createWidget, used to fetch its views.
     */
    int widget;

    @Before
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /** A home screen with the widget on it: the provider's onUpdate starts the service. */
    MusicPlaybackService addWidget() throws Exception {
        host = new PlayerHost();
        widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        // createWidget runs the provider's onUpdate with the appwidget_music layout.
        widget = widgets.createWidget(GreenMusicWidgetProvider.class, R.layout.appwidget_music);
        return host.start();
    }

    /**
     * Fetched on each call, so it reflects the latest views pushed to the widget.
     */
    ImageView image() {
        return widgets.getViewFor(widget).findViewById(R.id.iv_album);
    }

    /**
     * Reads the centre pixel of the cover bitmap; the library's covers are red, blue and green per
     * song.
     */
    int coverColour() {
        Bitmap cover = ((BitmapDrawable) image().getDrawable()).getBitmap();
        return cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
    }

    /** Taps the widget: its PendingIntent starts the service, which acts 300 ms after the last tap. */
    void tap(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            image().performClick();
            // Started service intents without flag_appwidget are skipped until the tap's own
            // intent is found.
            Intent intent = shadowOf(host.app).getNextStartedService();
            while (!intent.hasExtra("flag_appwidget")) {
                intent = shadowOf(host.app).getNextStartedService();
            }
            // Start ids begin at 2 because start used 1, so each tap gets its own id.
            host.controller.withIntent(intent).startCommand(0, 2 + i);
        }
        // The controller's timer turns null once it acts; waits up to 2 s, then 100 ms more and a
        // settle.
        for (int i = 0; i < 100 && host.controller.get().controller.timer != null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        host.settle();
    }

    @Test
    public void widgetShowsTheSongsCoverAndItsTapsPlayPauseNextAndPrevious() throws Exception {
        PlaybackHost.library(3, 30, Color.RED, Color.BLUE, Color.GREEN);
        MusicPlaybackService service = addWidget();
        // Before any tap, Song 1 is current and its red cover is shown.
        assertEquals("Song 1", service.binder.getCurrentSong().title);
        assertEquals(Color.RED, coverColour());

        tap(1);
        assertTrue(service.binder.isPlaying());

        tap(2);
        assertEquals("Song 2", service.binder.getCurrentSong().title);
        assertEquals(Color.BLUE, coverColour());

        tap(3);
        assertEquals("Song 1", service.binder.getCurrentSong().title);
        assertEquals(Color.RED, coverColour());
    }

    @Test
    public void withoutSongsATapOpensTheAppAndRemovingTheWidgetStopsThePlayer() throws Exception {
        MusicPlaybackService service = addWidget();
        tap(1);
        // With no songs, the tap starts MainActivity instead of acting on playback.
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        // onDisabled is what the provider gets when its last widget is removed.
        widgets.getAppWidgetProviderFor(widget).onDisabled(host.app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
