/*
 * Drives a client of the playback service through a full session: it connects, plays, seeks,
 * pauses with a fade-out, resumes, and moves to the next and previous songs. Most actions go
 * through the binder or the service's engine, while the checks read the client. Each action is
 * followed by an idle of the host, so the queued work runs before the client is read.
 */
package app.playback.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytevia.music.service.MusicPlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;

@RunWith(RobolectricTestRunner.class)
public class PlaybackClientTest {
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    @Test
    public void playsTheLibraryQueueThroughTheService() throws Exception {
        // Three songs of 5 s each.
        PlaybackHost.library(3, 5);
        boolean[] ready = new boolean[1];
        // The callback only flips the flag, so the later check shows that connecting ran it.
        PlaybackClient client = PlaybackHost.connect(() -> ready[0] = true);
        // The binder holds the service, which gives the test direct access to its playback engine
        // further down.
        PlaybackBinder binder = (PlaybackBinder) client.binding;
        MusicPlaybackService service = binder.service;

        // The first connection restores the queue (the whole library when there is no history).
        assertTrue(ready[0]);
        assertEquals("Song 1", client.getCurrentSong().title);
        assertEquals(0, client.getCurrentIndex());

        binder.play();
        PlaybackHost.idle();
        assertTrue(client.isPlaying());
        // The client reports state code 4 while playing, and 5 after the fade-out pause further
        // down.
        assertEquals(4, client.getPlaybackState());

        client.seekTo(2000);
        PlaybackHost.idle();
        assertEquals(2000, client.getPosition());

        // Pause fades the volume out over a second, then pauses.
        client.stopPlayback();
        // This waits 1200 ms, longer than the one-second fade, so the pause has taken effect
        // before the checks.
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        assertEquals(5, client.getPlaybackState());

        int pausedAt = client.getPosition();
        // Playback keeps running during the fade, so the paused position has moved past the 2000
        // ms seek.
        assertTrue(pausedAt > 2000);
        binder.play();
        PlaybackHost.idle();
        assertTrue(client.isPlaying());
        // Resuming continues from the paused position instead of restarting the song.
        assertTrue(client.getPosition() >= pausedAt);

        // Next (the app's next buttons), then previous (PlaybackBinder.playNext steps back).
        service.playbackEngine.playNext();
        PlaybackHost.idle();
        assertEquals("Song 2", client.getCurrentSong().title);
        assertTrue(client.isPlaying());

        binder.playNext();
        PlaybackHost.idle();
        assertEquals("Song 1", client.getCurrentSong().title);
        assertTrue(client.isPlaying());
    }
}
