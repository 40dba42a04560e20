package app.playback.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cytevia.music.service.MusicPlaybackService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;

@RunWith(RobolectricTestRunner.class)
public class PlaybackClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    @Test
    public void playsTheLibraryQueueThroughTheService() throws Exception {
        PlaybackHost.library(tmp.newFolder("Music"), 3, 5);
        boolean[] ready = new boolean[1];
        PlaybackClient client = PlaybackHost.connect(() -> ready[0] = true);
        PlaybackBinder binder = (PlaybackBinder) client.binding;
        MusicPlaybackService service = binder.service;

        // The first connection restores the queue (the whole library when there is no history).
        assertTrue(ready[0]);
        assertEquals("Song 1", client.getCurrentSong().title);
        assertEquals(0, client.getCurrentIndex());

        binder.play();
        PlaybackHost.idle();
        assertTrue(client.isPlaying());
        assertEquals(4, client.getPlaybackState());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState(service));
        assertEquals("Song 1", service.mediaSessionHelper.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Song 1", notification(service).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("PAUSE", notification(service).actions[1].title.toString());

        client.seekTo(2000);
        PlaybackHost.idle();
        assertEquals(2000, client.getPosition());

        // Pause fades the volume out over a second, then pauses.
        client.stopPlayback();
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        assertEquals(5, client.getPlaybackState());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState(service));
        assertEquals("PLAY", notification(service).actions[1].title.toString());

        int pausedAt = client.getPosition();
        assertTrue(pausedAt > 2000);
        binder.play();
        PlaybackHost.idle();
        assertTrue(client.isPlaying());
        assertTrue(client.getPosition() >= pausedAt);

        // Next (the app's next buttons), then previous (PlaybackBinder.playNext steps back).
        service.playbackEngine.playNext();
        PlaybackHost.idle();
        assertEquals("Song 2", client.getCurrentSong().title);
        assertTrue(client.isPlaying());
        assertEquals("Song 2", notification(service).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        binder.playNext();
        PlaybackHost.idle();
        assertEquals("Song 1", client.getCurrentSong().title);
        assertTrue(client.isPlaying());
    }

    static int sessionState(MusicPlaybackService service) {
        return service.mediaSessionHelper.session.getController().getPlaybackState().getState();
    }

    static Notification notification(MusicPlaybackService service) {
        return shadowOf(service).getLastForegroundNotification();
    }
}
