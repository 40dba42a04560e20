package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.model.ArtistPortrait;
import app.model.Music;
import app.ui.button.SortComparator;
import sort.FileComparator;

/**
 * The rules AppUtils and the sort comparators hold for their callers: time and size texts,
 * storage permissions, sort keys and the server address.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
        assertEquals("03:25", AppUtils.formatTime(Integer.parseInt("205000")));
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
    public void serverBaseUrlSendsTheSamePathToAnotherServer() {
        // Joint credits use the first singer; the name is one encoded path segment.
        String portraitUrl = new ArtistPortrait(app, "Jay Chou/Someone").remotePortraitUrl;
        String updateUrl = "https://updates.example/update/app_update.json?t=17";
        assertEquals(portraitUrl, AppUtils.serverUrl(app, portraitUrl));

        AppUtils.putString(app, "server_base_url", "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/update/app_update.json?t=17", AppUtils.serverUrl(app, updateUrl));
        assertEquals("http://127.0.0.1:8080/portrail/Jay%20Chou/1.jpg", AppUtils.serverUrl(app, portraitUrl));
    }
}
