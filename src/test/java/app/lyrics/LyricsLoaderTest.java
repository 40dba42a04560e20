package app.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cytevia.music.TestSongs;
import com.cytevia.music.service.MusicPlaybackService;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.model.Folder;
import app.model.Music;
import app.model.Sentence;
import app.playback.MediaPlayerController;
import app.playback.PlaybackHost;
import app.ui2.AppUtils;
import stubs.ReplacementServer;

/**
 * J38/J39: a song that starts playing gets its lyric from its tag, else from the .lrc file beside
 * it or saved (read in the charset the detector finds), else from the Kugou search through the
 * replacement server, whose answer, if it parses, is saved for the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsLoaderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private MediaPlayerController engine;
    private ReplacementServer server;
    private File serverDir;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serverDir = temp.newFolder("server");
        new File(serverDir, "lyrics").mkdirs();
        server = new ReplacementServer(serverDir);
        AppUtils.getPreferences(app).edit().putString("server_base_url", server.start(0)).commit();
        engine = Robolectric.buildService(MusicPlaybackService.class).create().get().playbackEngine;
    }

    @After
    public void stop() throws Exception {
        server.stop();
        PlaybackHost.reset();
    }

    private static String lrc(String word) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            text.append("[00:0").append(i).append(".50]").append(word).append(' ').append(i).append('\n');
        }
        return text.toString();
    }

    private Music song(String file, String title, String artist, String embedded) throws Exception {
        File mp3 = TestSongs.song(temp.getRoot(), file, title, artist, "Album", 10);
        if (embedded != null) {
            AudioFile audio = AudioFileIO.read(mp3);
            audio.getTag().setField(FieldKey.LYRICS, embedded);
            audio.commit();
        }
        Music music = new Music();
        music.musicId = file;
        music.data = mp3.getPath();
        music.title = title;
        music.artist = artist;
        music.duration = "10000";
        return music;
    }

    private File saved(String key) {
        File file = new File(app.getExternalFilesDir("GreenMusic"), "lyric/" + key + ".lrc");
        file.getParentFile().mkdirs();
        return file;
    }

    /** Plays the song and waits for the lyric the loader thread hands back to the main thread. */
    private Folder play(Music music) throws InterruptedException {
        engine.play(music);
        for (int i = 0; i < 250 && engine.currentLyrics == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return engine.currentLyrics;
    }

    private static String firstLine(Folder lyric) {
        return ((Sentence) lyric.musicList.get(0)).lyric;
    }

    @Test
    public void playingSongsTakesTheirLyricFromTagSavedFileOrServer() throws Exception {
        // Tag first: the saved file and the server copy of the same song are not read.
        Files.write(saved("Ann - One").toPath(), lrc("saved").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(serverDir, "lyrics/Ann - One.lrc").toPath(), lrc("server").getBytes(StandardCharsets.UTF_8));
        Folder lyric = play(song("one.mp3", "One", "Ann", lrc("tag")));
        assertEquals("tag 0", firstLine(lyric));
        assertEquals(6, lyric.musicList.size());
        // ".50" is half a second.
        assertEquals(1500, ((Sentence) lyric.musicList.get(1)).startTime);

        // Saved file next, in GBK, which the detector calls GB2312.
        Files.write(saved("Bob - Two").toPath(), lrc("第二首歌詞們這").getBytes(Charset.forName("GBK")));
        Files.write(new File(serverDir, "lyrics/Bob - Two.lrc").toPath(), lrc("server").getBytes(StandardCharsets.UTF_8));
        assertEquals("第二首歌詞們這 0", firstLine(play(song("two.mp3", "Two", "Bob", null))));
        // Or a .lrc beside the song, of the same name.
        Files.write(new File(temp.getRoot(), "beside.lrc").toPath(), lrc("beside").getBytes(StandardCharsets.UTF_8));
        assertEquals("beside 0", firstLine(play(song("beside.mp3", "Beside", "Bea", null))));

        // Then the search and download, and the answer is saved under "artist - title".
        Files.write(new File(serverDir, "lyrics/Cid - Three.lrc").toPath(), lrc("下载的歌词").getBytes(StandardCharsets.UTF_8));
        lyric = play(song("three.mp3", "Three", "Cid", null));
        assertEquals("下载的歌词 0", firstLine(lyric));
        assertEquals(lrc("下载的歌词"), new String(Files.readAllBytes(saved("Cid - Three").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aShortTagFallsThroughAndTheSearchIsRetriedByTitleAlone() throws Exception {
        // Fewer than five timed lines in the tag count as no lyric, so the saved file is used.
        Files.write(saved("Dee - Four").toPath(), lrc("saved").getBytes(StandardCharsets.UTF_8));
        String shortTag = "[00:01.00]one\n[00:02.00]two\n[00:03.00]three\n";
        assertEquals("saved 0", firstLine(play(song("four.mp3", "Four", "Dee", shortTag))));

        // The server knows the song by its title only: "Eve - Five" finds nothing, "Five" does.
        Files.write(new File(serverDir, "lyrics/Five.lrc").toPath(), lrc("title only").getBytes(StandardCharsets.UTF_8));
        assertEquals("title only 0", firstLine(play(song("five.mp3", "Five", "Eve", null))));
        assertTrue(saved("Eve - Five").isFile());
    }

    @Test
    public void aDownloadThatDoesNotParseIsNotSavedAndNoAnswerIsNoLyricQuietly() throws Exception {
        // A download without timed lines gives no lyric and is not saved, so the next play searches again.
        Files.write(new File(serverDir, "lyrics/Fay - Six.lrc").toPath(), "no timed lines".getBytes(StandardCharsets.UTF_8));
        engine.play(song("six.mp3", "Six", "Fay", null));
        PlaybackHost.waitForTasks();
        assertNull(engine.currentLyrics);
        assertFalse(saved("Fay - Six").exists());

        // No server answering: no lyric, and no trace printed.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            PlaybackHost.offline();
            engine.play(song("seven.mp3", "Seven", "Gus", null));
            PlaybackHost.waitForTasks();
        } finally {
            System.setErr(err);
        }
        assertNull(engine.currentLyrics);
        assertFalse(printed.toString(), printed.toString().contains("NullPointerException"));
    }
}
