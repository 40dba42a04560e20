/*
 * Drives the playback engine of a bound service through PlaybackHost. Each test builds a library
 * of generated audio files, connects a PlaybackClient and reaches the engine through the client's
 * binder. It then moves the main looper's clock and checks the client's song, playing flag,
 * position and state. Titles follow PlaybackHost.library, so "Song n" has musicId "n" and sits at
 * index n-1 in a freshly loaded queue. The reset after each test clears the app's static
 * singletons and the real-binding property, so tests share no database, repository or service.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.model.Music;
import app.music.MusicRepository;
import app.playback.control.PlaybackClient;
import app.ui2.AppUtils;
import app.util.MusicLibrary;

import com.cytevia.music.R;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {
    @After
    public void reset() throws Exception {
        // PlaybackHost.reset first waits for library tasks, then closes the database and nulls the
        // singletons, so the next test's library and service start from nothing.
        PlaybackHost.reset();
    }

    @Test
    public void theEndOfASongFollowsThePlayMode() throws Exception {
        // Three songs of two seconds each, so playing one to its end costs about 2 s of simulated
        // clock.
        PlaybackHost.library(3, 2);
        PlaybackClient client = PlaybackHost.connect(null);
        // The engine is reached through the binder's service so the test can set repeat modes,
        // read the queue and skip directly, beyond what the client offers.
        MediaPlayerController engine = ((PlaybackBinder) client.binding).service.playbackEngine;

        // 3: repeat all, the last song wraps to the first.
        engine.setRepeatMode(3);
        // Index 2 is Song 3, the last entry, so its end is what tests the wrap.
        playToTheEnd(client, 2);
        assertEquals("Song 1", client.getCurrentSong().title);
        assertTrue(client.isPlaying());

        // 2: repeat one.
        engine.setRepeatMode(2);
        playToTheEnd(client, 2);
        // Song 3 is the one that just ended, so repeat one starts it again instead of advancing.
        assertEquals("Song 3", client.getCurrentSong().title);
        assertTrue(client.isPlaying());

        // 1: shuffle, but a song queued with "play next" comes first.
        engine.setRepeatMode(1);
        // Queues a copy of the first entry to play next; the copy's id begins with "1insert",
        // which is how the assert tells it apart from Song 1 picked by shuffle.
        client.addNext((Music) engine.playlist.get(0));
        // With -1 the current song (Song 3 from the repeat-one step) simply runs out, so the next
        // song is chosen by the engine rather than by the test.
        playToTheEnd(client, -1);
        assertTrue(client.getCurrentSong().musicId.startsWith("1insert"));
        assertTrue(client.isPlaying());
        // Drops the inserted copy so the queue is back to the three library songs before the
        // list-order step plays index 2.
        engine.removeSong(client.getCurrentSong());
        PlaybackHost.idle();

        // 0: list order stops after the last song, but a tap on next still wraps.
        engine.setRepeatMode(0);
        playToTheEnd(client, 2);
        // In list order the end of the last song leaves it current and stopped instead of
        // wrapping.
        assertFalse(client.isPlaying());
        assertEquals("Song 3", client.getCurrentSong().title);
        // A manual next, unlike the natural end, wraps to Song 1 and starts it.
        engine.playNext();
        PlaybackHost.idle();
        assertEquals("Song 1", client.getCurrentSong().title);
        assertTrue(client.isPlaying());
    }

    @Test
    public void resumesTheSongAndPositionTheLastRunSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three 5-second songs, but only songs 2 and 3 go into the saved play history, so the
        // restored queue has two entries.
        ArrayList<Music> songs = PlaybackHost.library(3, 5);
        MusicRepository.getInstance().savePlayHistory(app, new ArrayList<>(songs.subList(1, 3)));
        // The saved current song is id "3" and the saved position 3000 ms; the service reads these
        // keys when it starts.
        AppUtils.putString(app, "play_item_id", "3");
        AppUtils.putInt(3000, app, "music_play_position");
        // With "auto play" on, the restored song starts at once.
        AppUtils.putBoolean(app, "auto_play", true);

        PlaybackClient client = PlaybackHost.connect(null);
        // The queue comes from the history (2 songs), not from the library (3).
        assertEquals(2, ((PlaybackBinder) client.binding).service.playbackEngine.playlist.size());
        assertEquals("Song 3", client.getCurrentSong().title);
        assertTrue(client.isPlaying());
        // At least 3000 because playback resumes from the saved place and may already have moved
        // on.
        assertTrue(client.getPosition() >= 3000);
    }

    @Test
    public void theSavedIdIsMatchedWholeAndAnotherSongStartsFromZero() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Twelve songs, so ids run from "1" to "12".
        ArrayList<Music> songs = PlaybackHost.library(12, 5);
        // "12" holds "1" too, and song 1 is the last row.
        MusicRepository.getInstance().savePlayHistory(app, new ArrayList<>(Arrays.asList(songs.get(11), songs.get(0))));
        // Song 12 is the saved one; the title assert below fails if the lookup matched "1" inside
        // "12" and picked song 1.
        AppUtils.putString(app, "play_item_id", "12");
        AppUtils.putInt(3000, app, "music_play_position");

        PlaybackClient client = PlaybackHost.connect(null);
        assertEquals("Song 12", client.getCurrentSong().title);
        // Choosing a different song than the restored one must not carry over the saved 3000 ms.
        client.playSong(songs.get(0));
        PlaybackHost.idle();
        assertEquals("Song 1", client.getCurrentSong().title);
        // Under 1000 ms means the new song began near zero, not at 3000.
        assertTrue(client.getPosition() < 1000);
    }

    @Test
    public void pauseFadesOutAndPlayFadesIn() throws Exception {
        // Animation frames come as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        // One 10-second song, long enough that every fade below finishes before it ends.
        PlaybackHost.library(1, 10);
        PlaybackClient client = PlaybackHost.connect(null);
        PlaybackBinder binder = (PlaybackBinder) client.binding;
        client.playSong(client.getCurrentSong());
        PlaybackHost.idle();
        // The shadow exposes the volume the engine last set, which is how the fade is measured.
        ShadowMediaPlayer player = shadowOf(binder.service.playbackEngine.player);

        // stopPlayback toggles a pause with a fade; 500 ms in, the player still plays and its left
        // volume lies between 0.2 and 0.8.
        client.stopPlayback();
        PlaybackHost.idleFor(500);
        assertEquals(7, client.getPlaybackState());
        assertTrue(client.isPlaying());
        float half = player.getLeftVolume();
        assertTrue(half > 0.2f && half < 0.8f);

        // A second tap during the fade-out plays on and fades back in.
        client.stopPlayback();
        // 1200 ms outlasts the fade-in, so the volume is back to full by the assert.
        PlaybackHost.idleFor(1200);
        assertTrue(client.isPlaying());
        assertEquals(4, client.getPlaybackState());
        assertEquals(1f, player.getLeftVolume(), 0.01f);

        // With no tap in between, the fade-out runs to a real pause at zero volume.
        client.stopPlayback();
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        assertEquals(5, client.getPlaybackState());
        assertEquals(0f, player.getLeftVolume(), 0.01f);

        // Resuming fades in: after 300 ms the volume is still below 0.6, and 1200 ms more bring it
        // to 1.
        binder.play();
        PlaybackHost.idleFor(300);
        assertTrue(client.isPlaying());
        assertTrue(player.getLeftVolume() < 0.6f);
        PlaybackHost.idleFor(1200);
        assertEquals(1f, player.getLeftVolume(), 0.01f);
    }

    @Test
    public void aSongWhoseFileIsGoneIsReportedAndDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Music> songs = PlaybackHost.library(3, 5);
        PlaybackClient client = PlaybackHost.connect(null);
        PlaybackBinder binder = (PlaybackBinder) client.binding;
        // Song 2's file is deleted after the library was built, so the database still lists it.
        File gone = new File(songs.get(1).data);
        assertTrue(gone.delete());
        // The device's player cannot open a file that is not there.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getAbsolutePath()), new IOException("No such file"));
        // Starts Song 1, so the next skip lands on the missing Song 2.
        binder.play();
        PlaybackHost.idle();

        // playNext fails to open Song 2, shows a toast with its path, drops it from the queue and
        // goes on to Song 3.
        binder.service.playbackEngine.playNext();
        PlaybackHost.idle();
        assertEquals(app.getString(R.string.music_file_not_available, gone.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals("Song 3", client.getCurrentSong().title);
        assertEquals(2, binder.service.playbackEngine.playlist.size());
        // Querying the library after the failure shows the song was removed from the database as
        // well, not only from the queue.
        ArrayList<Music> library = ((MusicLibrary) MusicRepository.getInstance().store).querySongs(1, app, "");
        assertEquals(2, library.size());
        assertFalse(library.contains(songs.get(1)));
    }

    /** Plays the queue entry at index (or the current song for -1) until it ends. */
    static void playToTheEnd(PlaybackClient client, int index) {
        // Reads the engine through the same binder chain the tests use.
        MediaPlayerController engine = ((PlaybackBinder) client.binding).service.playbackEngine;
        // Index -1 skips playSong and keeps whatever song is current.
        if (index >= 0) {
            client.playSong((Music) engine.playlist.get(index));
            PlaybackHost.idle();
        }
        // Advances by what is left of the song plus 50 ms, e.g. a 2000 ms song at 300 ms moves
        // 1750 ms, so completion fires; the following idle runs the work completion posts, such as
        // starting the next song.
        PlaybackHost.idleFor(engine.getDuration() - engine.getCurrentPosition() + 50);
        PlaybackHost.idle();
    }
}
