/*
 * Tests GreenMusicTileService against a playback service run by PlayerHost. openPanel adds the
 * tile and starts listening, which binds the player, and only then starts the service. tap counts
 * taps, waits for clickTimer to clear and settles: one tap toggles playback, two go to the next
 * song and three to the previous one, and the tile's state and label follow. With no songs,
 * removing the tile stops the service and kills the process.
 */
package com.cytevia.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.service.quicksettings.Tile;

import com.cytevia.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import app.playback.PlaybackHost;

@RunWith(RobolectricTestRunner.class)
public class GreenMusicTileServiceTest {
    PlayerHost host;
    GreenMusicTileService tile;

    @Before
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
        // ShadowProcess keeps killed processes across tests, so the wasKilled check must only see
        // this test's.
        ShadowProcess.clearKilledProcesses();
    }

    /** The tile added to the quick settings panel and the panel opened: it binds the player. */
    MusicPlaybackService openPanel() throws Exception {
        host = new PlayerHost();
        tile = Robolectric.buildService(GreenMusicTileService.class).create().get();
        tile.onTileAdded();
        tile.onStartListening();
        // The service is started after the tile has bound, so PlayerHost's binder reaches the tile
        // once the service exists.
        return host.start();
    }

    /** Taps the tile; it acts 300 ms after the last tap. */
    void tap(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            tile.onClick();
        }
        // clickTimer turns null once the tile acts; the loop waits up to 2 s, then an extra 100 ms
        // and a settle let the updates land.
        for (int i = 0; i < 100 && tile.clickTimer != null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        host.settle();
    }

    @Test
    public void tileShowsStateAndTitleAndItsTapsPlayPauseNextAndPrevious() throws Exception {
        PlaybackHost.library(3, 30);
        MusicPlaybackService service = openPanel();
        // Before playing, the tile is inactive and labelled with the current song's title.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals("Song 1", tile.getQsTile().getLabel());

        tap(1);
        assertTrue(service.binder.isPlaying());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tap(2);
        assertEquals("Song 2", service.binder.getCurrentSong().title);
        assertEquals("Song 2", tile.getQsTile().getLabel());

        // Three taps go back from Song 2 to Song 1.
        tap(3);
        assertEquals("Song 1", service.binder.getCurrentSong().title);
        assertEquals("Song 1", tile.getQsTile().getLabel());
    }

    @Test
    public void withoutSongsTheTileShowsItsNameAndRemovingItStopsThePlayer() throws Exception {
        MusicPlaybackService service = openPanel();
        // With no songs, the label is the tile_label string.
        assertEquals(host.app.getString(R.string.tile_label), tile.getQsTile().getLabel());

        tile.onStopListening();
        tile.onTileRemoved();
        // Idling 300 ms on the main looper runs the delayed stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
