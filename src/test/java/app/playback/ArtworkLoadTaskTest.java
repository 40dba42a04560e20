/*
 * Fills the library with generated songs, some with embedded cover images, starts MainActivity,
 * and clicks play or skip-forward so that each song loads its artwork. After each click
 * PlaybackHost.waitForTasks lets the loading finish. The test then reads the bitmaps shown in the
 * cover view, the panel background and the portrait view, and the ArtistPortrait in
 * CallbackDispatcher's session state. A local ReplacementServer, whose address is stored as
 * server_base_url, serves artist portraits from a temporary folder. The server is stopped and the
 * host reset after each test.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.cytevia.music.R;
import com.cytevia.music.TestSongs;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.model.ArtistPortrait;
import app.model.Music;
import app.music.MusicRepository;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import app.util.MusicLibrary;
import stubs.ReplacementServer;

/**
 * The cover, the artist portrait and the blurred background that every song change loads
 * (MediaPlayerController.loadSongInfo), seen on MainActivity with the service the system binds.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkLoadTaskTest {
    /**
     * Holds the server's root folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void skinChanged() {
        // Calls refreshBackground with true before every test, so each one starts from a freshly
        // refreshed background.
        AppUtils.refreshBackground(app, true);
    }

    @After
    public void reset() throws Exception {
        // Null in a test that set none, or after the portrait test has already stopped its server
        // and dropped the reference.
        if (server != null) {
            server.stop();
        }
        PlaybackHost.reset();
    }

    /** Songs (artist, cover or null) in the device's Music folder, in the library in this order. */
    private void library(Object... artistsAndCovers) throws Exception {
        // Arguments come in pairs of artist and cover bytes, so an odd count would read past the
        // end. Song i takes the even index i as its file name, title and dateAdded: the pairs
        // become Song 0, Song 2, Song 4 and so on, in argument order.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        MediaScanner scanner = new MediaScanner(app);
        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 0; i < artistsAndCovers.length; i += 2) {
            Music song = scanner.parseSong(TestSongs.song(dir, "s" + i + ".mp3", "Song " + i,
                    (String) artistsAndCovers[i], "Album", 30, (byte[]) artistsAndCovers[i + 1]));
            song.dateAdded = i;
            songs.add(song);
        }
        ((MusicLibrary) MusicRepository.getInstance().store).insertSongs(app, songs);
    }

    /** A click, then the loader threads, the download and the 50 ms hand-over. */
    private static void clickAndLoad(MainActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        PlaybackHost.waitForTasks();
    }

    @Test
    public void aSongWithEmbeddedArtShowsItsCoverAndTheBlurredBackground() throws Exception {
        // a portrait server without portraits
        server = new ReplacementServer(tmp.newFolder("server"));
        // The folder is empty, so no portrait is found for either artist; the covers are
        // single-colour 64 × 64 PNGs.
        AppUtils.putString(app, "server_base_url", server.start(0));
        library("Painter", PlaybackHost.png(0xFFCC2200, 64, 64), "Sculptor", PlaybackHost.png(0xFF0022CC, 64, 64));
        MainActivity activity = PlaybackHost.startMain();
        clickAndLoad(activity, R.id.panel_play_pause);

        assertTrue(activity.playerController.isPlaying());
        Bitmap cover = PlaybackHost.shown(activity.albumCoverView);
        // The centre pixel has the first cover's colour.
        assertEquals(0xFFCC2200, cover.getPixel(32, 32));
        Bitmap background = CallbackDispatcher.getInstance().getSessionState().portrait;
        // blurred and darkened from the cover
        assertNotSame(cover, background);
        // The background is a 16 px wide bitmap; as the cover has one colour throughout, its
        // centre keeps that colour. The same bitmap object backs both the panel background and the
        // portrait view.
        assertEquals(16, background.getWidth());
        assertEquals(0xFFCC2200, background.getPixel(8, 8));
        assertSame(background, PlaybackHost.shown(activity.findViewById(R.id.panel_background)));
        assertSame(background, PlaybackHost.shown(activity.portraitView));

        // without the album background the next cover is shown, but nothing behind the screens
        AppUtils.putBoolean(app, "show_album_bg", false);
        // Turning show_album_bg off still shows the second cover but leaves the session portrait
        // and the panel background empty.
        clickAndLoad(activity, R.id.skip_forward);
        assertEquals(0xFF0022CC, PlaybackHost.shown(activity.albumCoverView).getPixel(32, 32));
        assertNull(CallbackDispatcher.getInstance().getSessionState().portrait);
        assertNull(PlaybackHost.shown(activity.findViewById(R.id.panel_background)));
    }

    @Test
    public void anArtistPortraitComesFromTheServerAndIsCached() throws Exception {
        File served = tmp.newFolder("server");
        // A 300 × 300 PNG is placed at portrail/Singer/1.jpg under the served folder.
        File portrait = new File(served, "portrail/Singer/1.jpg");
        portrait.getParentFile().mkdirs();
        Files.write(portrait.toPath(), PlaybackHost.png(0xFF22AA44, 300, 300));
        server = new ReplacementServer(served);
        AppUtils.putString(app, "server_base_url", server.start(0));
        // Plays in order as Song 0 (Singer), Song 2 (Nobody), Song 4 (Singer) and Song 6 (empty
        // artist).
        library("Singer", null, "Nobody", null, "Singer", null, "", null);
        MainActivity activity = PlaybackHost.startMain();

        clickAndLoad(activity, R.id.panel_play_pause);
        // the round thumbnail of the portrait as the cover, the portrait blurred behind
        ArtistPortrait loaded = CallbackDispatcher.getInstance().getSessionState();
        assertEquals("Singer", loaded.singer);
        assertSame(loaded.defaultPortrait, PlaybackHost.shown(activity.albumCoverView));
        // The cover view shows defaultPortrait, a 200 px wide thumbnail made from the 300 px
        // portrait.
        assertEquals(200, loaded.defaultPortrait.getWidth());
        assertEquals(0xFF22AA44, loaded.blurredPortrait.getPixel(100, 100));
        assertSame(loaded.portrait, PlaybackHost.shown(activity.findViewById(R.id.panel_background)));
        // The downloaded portrait is cached as Singer/Singer under the "portrail" cache path; the
        // third song reads it from there.
        File cached = new File(FileUtils.getCacheFilePath(app, "portrail"), "Singer/Singer");
        assertTrue(cached.isFile());

        // an artist the server has no portrait for: no cover
        clickAndLoad(activity, R.id.skip_forward);
        // Song 2's artist has no portrait on the server, so the cover view is empty.
        assertNull(PlaybackHost.shown(activity.albumCoverView));

        // the server is gone; the cached portrait is shown
        server.stop();
        // Set to null so that reset does not stop the server a second time.
        server = null;
        clickAndLoad(activity, R.id.skip_forward);
        assertEquals("Song 4", activity.playerController.getCurrentSong().title);
        loaded = CallbackDispatcher.getInstance().getSessionState();
        assertSame(loaded.defaultPortrait, PlaybackHost.shown(activity.albumCoverView));
        int green = loaded.blurredPortrait.getPixel(100, 100);
        // The blurred portrait rebuilt from the cache is compared with a tolerance: green within 8
        // of 0xAA, red below 0x30.
        assertTrue(Integer.toHexString(green), Math.abs(Color.green(green) - 0xAA) < 8 && Color.red(green) < 0x30);

        // a song without an artist has no portrait address; it plays without a cover
        clickAndLoad(activity, R.id.skip_forward);
        // Song 6 has an empty artist, yet it plays.
        assertEquals("Song 6", activity.playerController.getCurrentSong().title);
        assertTrue(activity.playerController.isPlaying());
        assertNull(PlaybackHost.shown(activity.albumCoverView));
    }
}
