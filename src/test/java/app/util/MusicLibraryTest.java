/*
 * Checks the song library end to end on Robolectric. Songs are written into LibraryTesting's music
 * folder, scanned through MusicRepository or a MediaScanner, stored in the MusicLibrary that backs
 * the repository, and read back with querySongs. Each test starts from LibraryTesting.songs(),
 * whose first scan finds three songs. Options in the "setting" preferences change how later
 * queries and scans treat missing and small files.
 */
package app.util;

import static app.music.LibraryTesting.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.cytevia.music.DeviceMediaStore;
import com.cytevia.music.TestSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;

import app.model.Music;
import app.model.ScanResult;
import app.music.LibraryTesting;
import app.music.MusicRepository;
import app.playback.MediaScanner;
import app.playback.PlaybackHost;

/** The library's rules under J36: re-imports, missing files, the small-file option, the folder scan. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    Application app;
    MusicRepository repository;
    MusicLibrary library;
    SharedPreferences setting;

    @Before
    public void songs() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LibraryTesting.songs();
        repository = MusicRepository.getInstance();
        // The repository's store is cast to MusicLibrary so the tests can call its query and
        // insert methods directly; the cast fails if the store is of another type.
        library = (MusicLibrary) repository.store;
        // This is the preference file the assertions show the library reading its options from, so
        // a commit here changes the result of the next query.
        setting = app.getSharedPreferences("setting", 0);
    }

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    @Test
    public void aNewImportAddsOnlyNewSongsAndKeepsFavourites() throws Exception {
        // The first scan covers the three prepared songs, and every one of them counts as new.
        ScanResult first = repository.scanMusic(app);
        assertEquals(3, first.count);
        assertEquals(3, first.newMusicCount);
        Music liked = (Music) library.querySongs(1, app, "").get(0);
        liked.favourite = 1;
        repository.updateMusic(app, liked);

        // A fourth, 20-second song goes into the Sea folder, and indexing it lets the next scan
        // see it. That scan counts 4 songs but only 1 new one, and the favourite set just before
        // survives the re-import.
        File delta = TestSongs.song(new File(LibraryTesting.music(), "Sea"), "d.mp3", "Delta", "Dan", "Sea", 20);
        DeviceMediaStore.index(delta);
        ScanResult second = repository.scanMusic(app);
        assertEquals(4, second.count);
        assertEquals(1, second.newMusicCount);
        assertEquals(1, second.favouriteCount);
        // Called with 5 and "1", querySongs returns only the song marked favourite above.
        assertEquals(liked.title, titles(library.querySongs(5, app, "1")));
    }

    @Test
    public void aMissingFileLeavesTheLibraryUnlessAutoDeleteIsOff() throws Exception {
        repository.scanMusic(app);
        // The file is deleted on disk while its row, written by the scan above, stays in the
        // library.
        new File(LibraryTesting.music(), "Sea/c.mp3").delete();
        setting.edit().putBoolean("auto_del_not_exists_record", false).commit();
        assertEquals(3, library.querySongs(1, app, "").size());
        setting.edit().putBoolean("auto_del_not_exists_record", true).commit();
        assertEquals(2, library.querySongs(1, app, "").size());
        // The record is gone, not only hidden.
        setting.edit().putBoolean("auto_del_not_exists_record", false).commit();
        assertEquals(2, library.querySongs(1, app, "").size());
    }

    /**
     * Joins the titles in sorted order, so the check does not depend on the order in which
     * querySongs returns rows.
     */
    static String sorted(java.util.List<?> songs) {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (Object song : songs) {
            names.add(((Music) song).title);
        }
        java.util.Collections.sort(names);
        return String.join(",", names);
    }

    @Test
    public void folderScanReadsTagsOrFallsBackAndHonoursTheOptions() throws Exception {
        File memos = new File(LibraryTesting.music(), "Memos");
        TestSongs.song(memos, "tiny.mp3", "Tiny", "Tom", "Memos", 1);
        // With empty tags, the scan falls back to the file name without its last extension, so
        // "live.set.mp3" becomes "live.set".
        TestSongs.song(memos, "live.set.mp3", "", "", "", 10);
        MediaScanner scanner = new MediaScanner(app);
        scanner.excludedDirs = new HashSet<>();
        // Excluding Road keeps its songs out of the rows, which is why Gamma is the only prepared
        // song that appears.
        scanner.excludedDirs.add(new File(LibraryTesting.music(), "Road").getPath());
        scanner.scanDirectory(LibraryTesting.music());
        library.insertSongs(app, scanner.songs);
        // No tags: the file name and <unknown>; the excluded folder's songs are not read.
        assertEquals("Gamma|Ann|Sea|50|Sea\nTiny|Tom|Memos|1|Memos\nlive.set|<unknown>|<unknown>|10|Memos\n",
                LibraryTesting.rows());

        // Scan small music on: files of 100 KiB or less are neither scanned nor listed.
        setting.edit().putBoolean("scanSmallMusic", true).commit();
        // Tiny lasts 1 s, so TestSongs writes ceil(44100 / 1152) = 39 frames of 417 bytes, which
        // is 16263 bytes before the tag and under 102400. live.set's 10 s give 383 frames, or
        // 159711 bytes, so it stays listed.
        assertEquals("Gamma,live.set", sorted(library.querySongs(1, app, "")));
        MediaScanner skipping = new MediaScanner(app);
        skipping.excludedDirs = new HashSet<>();
        // A fresh scanner, run with the option on, leaves tiny.mp3 out of its own song list.
        skipping.scanDirectory(memos);
        assertEquals("live.set", titles(skipping.songs));
        assertTrue(new File(memos, "tiny.mp3").length() <= 102400);
    }
}
