package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.model.ArtistPortrait;
import app.model.Music;
import app.model.SearchResult;
import app.ui.button.SortComparator;
import app.util.MusicLibrary;
import app.widget.ActionClickListener;
import app.widget.FolderAdapter;
import sort.FileComparator;
import stubs.ReplacementServer;

/**
 * The rules AppUtils holds for its callers: settings under the keys the screens write and read,
 * the skin picture, folder filters, time and size texts, storage permissions, sort keys and the
 * server address.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ThemeTint.cachedColor = 0;
        AppUtils.refreshBackground(app, true);
    }

    @After
    public void tearDown() {
        ThemeTint.cachedColor = 0;
        AppUtils.refreshBackground(app, true);
        AppUtils.toast = null;
    }

    @Test
    public void settingsWrittenByOneScreenAreReadByAnother() {
        // Nothing written yet: the defaults the readers start from.
        assertEquals(0xFF8C4FEC, AppUtils.getThemeColor(app));
        assertEquals("" + 0xFF8C4FEC, AppUtils.getCurrentSkin(app));
        assertEquals(0, AppUtils.getLyricFontSize(app));
        assertTrue(AppUtils.isBlurEnabled(app));
        assertTrue(AppUtils.isLockScreenCoverEnabled(app));

        // ColorMenuListener's colour pick, read by the tinted views and the background.
        AppUtils.saveIntSetting(0xFF2196F3, app, "theme_color");
        AppUtils.saveStringSetting(app, "skin_checked_name", 0xFF2196F3 + "");
        assertEquals(0xFF2196F3, ThemeTint.themeColor(app));
        assertEquals(0xFF2196F3, AppUtils.getNotificationColor(app));
        assertNull(AppUtils.loadBackgroundImage(app));

        // MainMenuHandler's font step past the largest size: LyricConfig clamps it to 15.
        AppUtils.saveIntSetting(16, app, "lyric_font_size");
        assertEquals(33, LyricConfig.loadLyricStyle(app).textSize);
        assertEquals(15, app.getSharedPreferences("setting", 0).getInt("lyric_font_size", 0));

        // LyricControlView's desktop lyric font and lock.
        AppUtils.putInt(7, app, "desktop_lyric_font_size");
        AppUtils.putInt(2, app, "desktop_lyric_toggle");
        assertEquals(7, AppUtils.getLyricFontSize(app));
        assertEquals(2, AppUtils.getLyricMode(app));
        assertEquals(2, AppUtils.getThemeMode(app));

        // SettingsCheckListener's switches.
        AppUtils.saveBoolean(app, "show_album_bg", false);
        AppUtils.saveBoolean(app, "show_portrait", false);
        assertFalse(AppUtils.isBlurEnabled(app));
        assertFalse(AppUtils.isLockScreenCoverEnabled(app));

        // Writers for keys the services read straight from the "setting" file (shake level,
        // notification style, play mode).
        AppUtils.saveInt(2, app, "shake_level");
        AppUtils.saveInt(1, app, "notication_size");
        AppUtils.setIntSetting(3, app, "play_mode");
        assertEquals(2, app.getSharedPreferences("setting", 0).getInt("shake_level", 0));
        assertEquals(1, app.getSharedPreferences("setting", 0).getInt("notication_size", 0));
        assertEquals(3, app.getSharedPreferences("setting", 0).getInt("play_mode", 0));
    }

    @Test
    public void skinNamePicksAssetOrCroppedPictureAndColourHasNone() throws Exception {
        // SkinActivity.selectSkin stores the asset's file name.
        AppUtils.savePreference(app, "skin_checked_name", "10_forest.png");
        AppUtils.setSkinChanged(app, true);
        assertNotNull(AppUtils.loadBackgroundImage(app));
        assertTrue(AppUtils.hasCustomBackground());

        // A cropped picture sits in the skin cache folder under its own name.
        File dir = new File(FileUtils.getCacheFilePath(app, "skin"));
        dir.mkdirs();
        Bitmap picture = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(new File(dir, "1700000000000.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppUtils.savePreference(app, "skin_checked_name", "1700000000000.jpg");
        AppUtils.setSkinChanged(app, true);
        Bitmap cropped = AppUtils.loadBackgroundBitmap(app);
        assertEquals(12, cropped.getWidth());

        // A colour skin (ColorMenuListener) has no picture.
        AppUtils.saveStringSetting(app, "skin_checked_name", "-7581716");
        AppUtils.applyThemeChange(app, true);
        assertNull(AppUtils.loadBackgroundImage(app));
        assertFalse(AppUtils.hasCustomBackground());
    }

    @Test
    public void foldersMarkedUnscanAreLeftOutOfTheLibrary() {
        SearchResult a = new SearchResult();
        a.label = "/sdcard/Music/a";
        SearchResult b = new SearchResult();
        b.label = "/sdcard/Music/it's";
        FolderAdapter adapter = new FolderAdapter(app, new SearchResult[]{a, b});

        // The folder screen's switch on the second row.
        new ActionClickListener(adapter, b, 2).onClick(null);

        Map<String, SearchResult> folders = AppUtils.getFolderSettings(app);
        assertEquals(Arrays.asList(a.label, b.label), new ArrayList<>(folders.keySet()));
        assertFalse(folders.get(a.label).selected);
        assertTrue(folders.get(b.label).selected);
        assertEquals("size >= 0 AND data not like '%/sdcard/Music/it''s%'", MusicLibrary.buildSelection(app, false));
    }

    @Test
    public void timesAndSizesReadAsTheScreensShowThem() {
        // Seek bar, sleep-timer countdown and lyric line times.
        assertEquals("00:00", AppUtils.formatTime(0));
        assertEquals("00:00", AppUtils.formatTime(-5));
        assertEquals("00:59", AppUtils.formatTime(59_999));
        assertEquals("01:15", AppUtils.formatTime(75_000));
        assertEquals("59:59", AppUtils.formatTime(3_599_999));
        assertEquals("01:02:05", AppUtils.formatTime(3_725_000));
        // Song info: the duration tag in milliseconds, the file length in bytes.
        assertEquals("03:25", AppUtils.formatDuration(Integer.parseInt("205000")));
        assertEquals("0 KB", AppUtils.formatFileSize(1000));
        assertEquals("1023 KB", AppUtils.formatFileSize(1023 * 1024 + 1023));
        assertEquals("1.50 MB", AppUtils.formatFileSize(1_572_864));
        assertEquals("120.00 MB", AppUtils.formatFileSize(120L * 1024 * 1024));
    }

    @Test
    public void storageRequestAsksForWhatTheCheckNeeds() {
        int sdk = Build.VERSION.SDK_INT;
        try {
            checkStorageRequest(35, "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO");
            checkStorageRequest(30, "android.permission.READ_EXTERNAL_STORAGE");
            checkStorageRequest(29, "android.permission.WRITE_EXTERNAL_STORAGE");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private void checkStorageRequest(int sdk, String... expected) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertFalse(AppUtils.hasStoragePermission(activity));

        // MainDelayedTask's request; MainActivity.onRequestPermissionsResult answers code 4096.
        AppUtils.requestPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4096, request.requestCode);
        assertArrayEquals(expected, request.requestedPermissions);

        shadowOf(app).grantPermissions(request.requestedPermissions);
        assertTrue(AppUtils.hasStoragePermission(activity));
        if (expected.length > 1) {
            shadowOf(app).denyPermissions(expected[1]);
            assertFalse(AppUtils.hasStoragePermission(activity));
        }
    }

    @Test
    public void songListsAndFoldersSortByPinyinIgnoringCase() {
        List<Music> songs = new ArrayList<>();
        for (String title : new String[]{"Zoo", "北京", "banana", "Apple"}) {
            Music music = new Music();
            music.title = title;
            songs.add(music);
        }
        Collections.sort(songs, new SortComparator(1, "title"));
        List<String> titles = new ArrayList<>();
        for (Music music : songs) {
            titles.add(music.title);
        }
        assertEquals(Arrays.asList("Apple", "banana", "北京", "Zoo"), titles);

        // The folder picker: folders first, then files, each by sort key.
        File[] files = {new File("/x/Beta.mp3"), new File("/"), new File("/x/alpha.mp3")};
        Arrays.sort(files, new FileComparator(2));
        assertEquals(Arrays.asList(new File("/"), new File("/x/alpha.mp3"), new File("/x/Beta.mp3")), Arrays.asList(files));
    }

    @Test
    public void serverBaseUrlSendsTheSamePathToAnotherServer() throws Exception {
        // Joint credits use the first singer; the name is one encoded path segment.
        String portraitUrl = new ArtistPortrait(app, "Jay Chou/Someone").remotePortraitUrl;
        String updateUrl = "https://updates.example/update/app_update.json?t=17";
        assertEquals(portraitUrl, AppUtils.serverUrl(app, portraitUrl));

        File dir = Files.createTempDirectory("server").toFile();
        new File(dir, "portrail/Jay Chou").mkdirs();
        Files.write(new File(dir, "portrail/Jay Chou/1.jpg").toPath(), new byte[]{1, 2, 3});
        ReplacementServer server = new ReplacementServer(dir);
        String base = server.start(0);
        try {
            AppUtils.putString(app, "server_base_url", base + "/");
            assertEquals(base + "/update/app_update.json?t=17", AppUtils.serverUrl(app, updateUrl));
            String url = AppUtils.serverUrl(app, portraitUrl);
            assertEquals(base + "/portrail/Jay%20Chou/1.jpg", url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        } finally {
            server.stop();
        }
    }
}
