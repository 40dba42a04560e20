/*
 * Tests the service's media session as the system sees it: the session callback used by lock
 * screen and Bluetooth controls, the playback state and metadata it publishes, audio focus and
 * noisy-audio handling, and lock screen extras on screen-on. Each test connects a client through
 * PlaybackHost, unwraps the framework callback from the service's session helper and calls it
 * directly. It then idles the looper and checks both the client and the session. Helpers at the
 * end read the callback, the current PlaybackStateCompat, a song's favourite flag from the library
 * and the last broadcast sent.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Rating;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cytevia.music.service.MusicPlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.model.Music;
import app.music.MusicRepository;
import app.playback.control.PlaybackClient;
import app.player.LyricPanel;
import app.util.MusicLibrary;

@RunWith(RobolectricTestRunner.class)
public class MediaSessionControllerTest {
    @After
    public void reset() throws Exception {
        // Clears the statics and the real-binding property so the next test binds a new service.
        PlaybackHost.reset();
    }

    @Test
    public void systemMediaControlsDriveThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackHost.library(3, 5);
        PlaybackClient client = PlaybackHost.connect(null);
        MusicPlaybackService service = ((PlaybackBinder) client.binding).service;
        // The framework callback, so calls take the same route as the system's controls rather
        // than the app's own.
        MediaSession.Callback controls = systemControls(service);

        // onPlay on a stopped service starts Song 1, the first of the three.
        controls.onPlay();
        PlaybackHost.idle();
        assertTrue(client.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState(service).getState());
        // The state carries two custom actions, lyric toggle first and rating toggle second; the
        // asserts depend on that order.
        List<PlaybackStateCompat.CustomAction> custom = playbackState(service).getCustomActions();
        assertEquals("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", custom.get(0).getAction());
        assertEquals("com.cytevia.greenmusic.NOTIFY_RATTING_TOGGLE", custom.get(1).getAction());

        // Pause is a toggle: it fades out when playing.
        controls.onPause();
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState(service).getState());

        // Skip works while paused and moves to Song 2; the session's metadata title follows the
        // current song.
        controls.onSkipToNext();
        PlaybackHost.idle();
        assertEquals("Song 2", client.getCurrentSong().title);
        assertEquals("Song 2", service.mediaSessionHelper.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        controls.onSkipToPrevious();
        PlaybackHost.idle();
        assertEquals("Song 1", client.getCurrentSong().title);
        // onSeekTo takes milliseconds; the position may already be past 3000 when read.
        controls.onSeekTo(3000);
        PlaybackHost.idle();
        assertTrue(client.getPosition() >= 3000);

        // The heart on the lock screen saves the favourite and tells the lists to reload.
        controls.onSetRating(Rating.newHeartRating(true));
        PlaybackHost.idle();
        // favourite() reads the flag from the library database for id "1", so 1 means the rating
        // reached storage, not just the in-memory song.
        assertEquals(1, favourite(app, "1"));
        assertTrue(service.mediaSessionHelper.metadata.getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).hasHeart());
        assertEquals("com.cytevia.greenmusic.RELOAD_MUSIC", lastBroadcast(app).getAction());
        // The rating custom action toggles the heart off again, both in the database and on the
        // client's current song.
        controls.onCustomAction("com.cytevia.greenmusic.NOTIFY_RATTING_TOGGLE", null);
        PlaybackHost.idle();
        assertEquals(0, favourite(app, "1"));
        assertEquals(0, client.getCurrentSong().favourite);

        // The lyric action ends in a broadcast carrying the same action string.
        controls.onCustomAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", null);
        assertEquals("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", lastBroadcast(app).getAction());
    }

    @Test
    public void focusLossAndUnpluggedHeadphonesPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two 10-second songs so playback keeps running through every pause below.
        PlaybackHost.library(2, 10);
        PlaybackClient client = PlaybackHost.connect(null);
        client.playSong(client.getCurrentSong());
        PlaybackHost.idle();
        // The AudioManager shadow keeps the last focus request, which holds the listener the
        // service registered.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();

        // A transient loss (a call) pauses, and the regained focus plays on.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        PlaybackHost.idle();
        assertTrue(client.isPlaying());

        // The noisy broadcast pauses like a user pause; the fade needs the 1200 ms before the
        // check.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        // A focus gain after a pause the user made does not start playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        PlaybackHost.idle();
        assertFalse(client.isPlaying());
    }

    @Test
    public void theLockScreenGetsTheCoverAndOnMiuiTheLyricWhenTheScreenTurnsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manufacturer is set before the service starts, so the service sees it from the
        // beginning.
        ShadowBuild.setManufacturer("Xiaomi");
        PlaybackHost.library(1, 10);
        // saveLyric returns the lyric text it stored, which the metadata check at the end compares
        // against.
        String text = LyricPanel.saveLyric();
        PlaybackClient client = PlaybackHost.connect(null);
        MusicPlaybackService service = ((PlaybackBinder) client.binding).service;
        ((PlaybackBinder) client.binding).play();
        // Lyrics load off the main thread, so this polls with real sleeps, up to 250 × 20 ms = 5
        // s, until lyrics are loaded and playback runs.
        for (int i = 0; i < 250 && (service.playbackEngine.currentLyrics == null || !client.isPlaying()); i++) {
            Thread.sleep(20);
            PlaybackHost.idle();
        }

        // While the screen is off the session is left alone.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState(service).getState());
        // After screen off the session's state is not updated, so it still reads playing after the
        // pause.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        PlaybackHost.idle();
        client.stopPlayback();
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState(service).getState());

        // Screen on brings the session up to date: metadata now has the lyric, a cover bitmap and
        // the title.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        PlaybackHost.idle();
        MediaMetadataCompat metadata = service.mediaSessionHelper.metadata;
        assertEquals(text, metadata.getString("android.media.metadata.LYRIC"));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        assertEquals("Song 1", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    /** The callback the system's media controls (lock screen, Bluetooth) call on the session. */
    static MediaSession.Callback systemControls(MusicPlaybackService service) {
        // getMediaSession returns the framework session behind the compat wrapper.
        MediaSession session = (MediaSession) service.mediaSessionHelper.session.getMediaSession();
        // The session's mCallback field holds an object whose own mCallback is the
        // MediaSession.Callback the controls call; two reflective reads unwrap it.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
    }

    static PlaybackStateCompat playbackState(MusicPlaybackService service) {
        // Read through the session's controller, so it reflects what was published to the system.
        return service.mediaSessionHelper.session.getController().getPlaybackState();
    }

    static int favourite(Application app, String id) {
        // Queries the library afresh on each call, so it sees changes written to the database.
        ArrayList<Music> songs = ((MusicLibrary) MusicRepository.getInstance().store).querySongs(1, app, "");
        for (Music music : songs) {
            if (music.musicId.equals(id)) {
                return music.favourite;
            }
        }
        // An id missing from the library fails the test instead of returning a default.
        throw new AssertionError(id);
    }

    static Intent lastBroadcast(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Robolectric records every broadcast the application sends; the last one is the newest.
        return sent.get(sent.size() - 1);
    }
}
