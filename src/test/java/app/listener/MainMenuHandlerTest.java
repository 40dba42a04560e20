/*
 * setUp starts a ReplacementServer over a fresh temporary folder. It stores the returned base URL
 * in the "setting" preferences under server_base_url, before any activity starts. Files that
 * serve() writes under that folder are what the server answers with. Each test either writes
 * update/app_update.json or leaves it absent, then calls startAndWaitForTheCheck. That method
 * starts MainActivity and polls until updateChecker becomes null, which marks the end of the
 * check. tearDown resets PlaybackHost and stops the server.
 */
package app.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.alert.AppDialog;
import app.model.Music;
import app.music.LibraryTesting;
import app.music.MusicRepository;
import app.playback.PlaybackHost;
import app.util.MusicLibrary;
import stubs.ReplacementServer;

/**
 * The play menu's download of the current (online) song, offered for no song on the device, and
 * the update check that MainActivity starts once privacy is accepted, against the replacement
 * server's update/app_update.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuHandlerTest {
    /**
     * The application context owning the "setting" preferences that the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    /**
     * Holds the server's base URL so songs can point at files on it.
     */
    private String serverBase;
    /**
     * The server's root; update/app_update.json below it is the update answer.
     */
    private File serverFolder;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new folder per test, so an update file written by one test is never served to another.
        serverFolder = Files.createTempDirectory("server").toFile();
        server = new ReplacementServer(serverFolder);
        // commit writes synchronously, so the URL is already stored when the activity starts.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", serverBase = server.start(0)).commit();
    }

    @After
    public void tearDown() throws Exception {
        PlaybackHost.reset();
        server.stop();
    }

    @Test
    public void updateCheckShowsTheNewVersionDialog() throws Exception {
        // Version code 502 is newer than the installed one. The assertions below show "||" in the
        // message turning into a blank line, giving "Faster scan\n\nNew skins".
        serve("{\"versionCode\": 502, \"versionName\": \"5.0.2\", \"message\": \"Faster scan||New skins\"}");
        startAndWaitForTheCheck();
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version 5.0.2", dialog.alert.title.toString());
        assertEquals("Faster scan\n\nNew skins", dialog.alert.message.toString());
    }

    @Test
    public void updateCheckShowsNothingForTheInstalledVersion() throws Exception {
        // The test expects 501 to count as the installed version, so no dialog may appear.
        serve("{\"versionCode\": 501, \"versionName\": \"5.0.1\", \"message\": \"Current\"}");
        startAndWaitForTheCheck();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void updateCheckShowsNothingWithoutAnUpdateFile() throws Exception {
        // serve is never called, so the server has no update file to return.
        startAndWaitForTheCheck();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void downloadEnqueuesTheOnlineSongIntoMusic() throws Exception {
        // The library keeps a record whose file is not on the device (an online song).
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_del_not_exists_record", false).commit();
        // The song's data is a URL on the server, so no file for it exists on the device.
        Music song = new Music();
        song.musicId = "7";
        song.title = "Skyline";
        song.artist = "Nova/Lux";
        song.album = "Lights";
        song.data = serverBase + "/skyline.mp3";
        song.folder = serverBase;
        song.duration = "5000";
        // 3 × 1024 × 1024 = 3145728 bytes, which the description below expects as "3.00 MB".
        song.size = 3 * 1024 * 1024;
        ArrayList<Music> songs = new ArrayList<>();
        songs.add(song);
        ((MusicLibrary) MusicRepository.getInstance().store).insertSongs(app, songs);
        // Adds library songs after the online record; the skip below expects to land on "Song 1".
        PlaybackHost.library(1, 5);
        startAndWaitForTheCheck();

        // The online record is the current song when the activity starts.
        assertEquals("Skyline", activity.playerController.getCurrentSong().title);
        assertTrue(activity.menuToolbar.getMenu().findItem(R.id.action_download).isVisible());
        activity.menuToolbar.getMenu().performIdentifierAction(R.id.action_download, 0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(song.data), request.getUri());
        // The file name is "artist - title.mp3", with the "/" in the artist replaced by "_":
        // "Nova/Lux" becomes "Nova_Lux - Skyline.mp3".
        assertEquals("Nova_Lux - Skyline.mp3", request.getTitle().toString());
        assertEquals("3.00 MB", request.getDescription().toString());
        // The download goes into the public Music folder under that same name.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Nova_Lux - Skyline.mp3").getPath(), request.getDestination().getPath());

        // A song on the device offers no download.
        activity.findViewById(R.id.skip_forward).performClick();
        PlaybackHost.idle();
        // After the skip the current song has a file on the device, so the download item is
        // hidden.
        assertEquals("Song 1", activity.playerController.getCurrentSong().title);
        assertFalse(activity.menuToolbar.getMenu().findItem(R.id.action_download).isVisible());
    }

    private void serve(String json) throws Exception {
        File file = new File(serverFolder, "update/app_update.json");
        // The update folder may not exist yet under the fresh root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts MainActivity and waits until the update check has answered (it clears updateChecker). */
    private void startAndWaitForTheCheck() throws Exception {
        activity = PlaybackHost.startMain();
        // Polls until the check has answered; a null updateChecker is the only signal the test
        // uses.
        LibraryTesting.waitFor(() -> activity.updateChecker == null);
        // Runs main-looper work posted by the answer, so a resulting dialog is already showing
        // before the assertions.
        PlaybackHost.idle();
    }
}
