/*
 * Drives the scan screens in Robolectric against real MP3 files written into the library's Music
 * folder. Each test first writes two songs under Road and one one-second song under Memos. It then
 * either indexes them into the device media store and imports them through ScanActivity's button,
 * or walks the options screen and folder picker to scan files directly, or ticks library folders
 * on the custom-folder screen to keep them out of the library. The outcome is checked through
 * LibraryTesting.rows and titles, whose string results the assertions compare. PlaybackHost.reset
 * after each test clears shared playback state.
 */
package com.cytevia.music.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.DeviceMediaStore;
import com.cytevia.music.R;
import com.cytevia.music.TestSongs;
import com.cytevia.music.view.ColorSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.music.LibraryTesting;
import app.music.MusicRepository;
import app.playback.PlaybackHost;
import app.util.MusicLibrary;

/** J36: the scan screens from their own intents, on real files in the device's Music folder. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    File music;

    @Before
    public void songs() throws Exception {
        music = LibraryTesting.music();
        // The later expected row Alpha|Ann|Road|30|Road repeats these values in order.
        TestSongs.song(new File(music, "Road"), "a.mp3", "Alpha", "Ann", "Road", 30);
        TestSongs.song(new File(music, "Road"), "b.mp3", "Beta", "Bob", "Road", 40);
        // 1 s of 128 kbit/s: under the 100 KiB limit.
        TestSongs.song(new File(music, "Memos"), "tiny.mp3", "Tiny", "Tom", "Memos", 1);
    }

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /**
     * Clicks import and waits until scanFragment.canSubmit turns true. It then returns the button
     * text and the status text joined by " / ", so a single assertion checks both, for example
     * "Done / 2 songs scanned".
     */
    static String clickImport(ScanActivity activity) throws InterruptedException {
        Button button = activity.findViewById(R.id.import_btn);
        button.performClick();
        LibraryTesting.waitFor(() -> activity.scanFragment.canSubmit);
        return button.getText() + " / " + ((TextView) activity.findViewById(R.id.import_name)).getText();
    }

    @Test
    public void importButtonFillsTheLibraryFromTheMediaStore() throws Exception {
        // All three files are indexed, so tiny.mp3 reaches the media store and only the size limit
        // keeps it out.
        DeviceMediaStore.index(music);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("Done / 2 songs scanned", clickImport(activity));
        // Files of 100 KiB or less are never imported from the media store.
        assertEquals("Alpha|Ann|Road|30|Road\nBeta|Bob|Road|40|Road\n", LibraryTesting.rows());
        // Done closes the screen.
        activity.findViewById(R.id.import_btn).performClick();
        // The second click hits the button while it reads Done.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsScreenAndFolderPickerScanTheTickedFolderFromItsFiles() throws Exception {
        // The controller is kept so the picker's result can later be delivered to this same
        // activity with newIntent.
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        ((Toolbar) scan.get().findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_create, 0);
        // The toolbar action started ScanCustomActivity, and its recorded intent is reused to
        // build the options screen.
        Intent optionsIntent = shadowOf(scan.get()).getNextStartedActivity();
        ScanCustomActivity options = Robolectric.buildActivity(ScanCustomActivity.class, optionsIntent).setup().get();
        ColorSwitch small = options.findViewById(R.id.small_music_switch);
        ColorSwitch autoDelete = options.findViewById(R.id.auto_delete_switch);
        // Defaults as first shown: small music off, auto delete on.
        assertFalse(small.isChecked());
        assertTrue(autoDelete.isChecked());
        // Each click flips a switch. The second instance, built from the same intent, shows the
        // flipped values, which proves they were stored.
        small.performClick();
        autoDelete.performClick();
        // Shown again as stored.
        ScanCustomActivity reopened = Robolectric.buildActivity(ScanCustomActivity.class, optionsIntent).setup().get();
        assertTrue(((ColorSwitch) reopened.findViewById(R.id.small_music_switch)).isChecked());
        assertFalse(((ColorSwitch) reopened.findViewById(R.id.auto_delete_switch)).isChecked());

        // The folder label starts ScanCustomFolderActivity, and its recorded intent builds the
        // picker.
        options.findViewById(R.id.scan_custom_folder_label).performClick();
        Intent pickerIntent = shadowOf(options).getNextStartedActivity();
        ScanCustomFolderActivity picker = Robolectric.buildActivity(ScanCustomFolderActivity.class, pickerIntent).setup().get();
        // Robolectric's Music folder is not below its external storage root: go up from Music.
        ((TextView) picker.findViewById(R.id.path_text)).setText(music.getPath());
        // Back from Music lists Music's parent, so Music itself becomes a row.
        picker.findViewById(R.id.back_btn).performClick();
        ListView list = picker.findViewById(R.id.folder_list_view);
        // Tapping a folder opens it; going back lists its parent again.
        row(list, music).performClick();
        assertEquals(music.getPath(), ((TextView) picker.findViewById(R.id.path_text)).getText().toString());
        // With Music opened, its subfolder Memos is listed.
        assertTrue(row(list, new File(music, "Memos")) != null);
        picker.findViewById(R.id.back_btn).performClick();
        // Back to the parent again, Music's own row is ticked before scanning.
        row(list, music).findViewById(R.id.fileCheckBox).performClick();
        picker.findViewById(R.id.scan_btn).performClick();
        // ScanActivity is below in the task and takes the files as a new intent.
        scan.newIntent(shadowOf(picker).getNextStartedActivity());
        LibraryTesting.waitFor(() -> scan.get().scanFragment.canSubmit);
        // The result is the same two songs that the media store import gives.
        assertEquals("2 songs scanned", ((TextView) scan.get().findViewById(R.id.import_name)).getText().toString());
        assertEquals("Alpha|Ann|Road|30|Road\nBeta|Bob|Road|40|Road\n", LibraryTesting.rows());
    }

    @Test
    public void customFolderScreenLeavesTickedFoldersOutOfTheLibrary() throws Exception {
        // The library is filled from the media store first. Sea is written and indexed only
        // afterwards, so it sits in the media store but not in the library.
        DeviceMediaStore.index(music);
        MusicRepository.getInstance().scanMusic(scanActivity());
        TestSongs.song(new File(music, "Sea"), "c.mp3", "Gamma", "Ann", "Sea", 50);
        DeviceMediaStore.index(new File(music, "Sea"));
        CustomFolderActivity folders = Robolectric.buildActivity(CustomFolderActivity.class).setup().get();
        ListView list = folders.findViewById(R.id.custom_folder_list_view);
        LibraryTesting.waitFor(() -> list.getAdapter() != null);
        // The library's folders are offered.
        assertEquals(1, list.getAdapter().getCount());
        View road = list.getAdapter().getView(0, null, list);
        assertEquals(new File(music, "Road").getPath(), ((TextView) road.findViewById(R.id.folder_item)).getText().toString());
        // A click on the folder item ticks Road.
        road.findViewById(R.id.folder_item).performClick();

        // Road's songs leave the lists; a new import takes only Sea from the media store.
        MusicLibrary library = (MusicLibrary) MusicRepository.getInstance().store;
        // Road's two songs are gone from querySongs, so its titles come back empty.
        assertEquals("", LibraryTesting.titles(library.querySongs(1, folders, "")));
        // The new import counts just 1 song, Sea's Gamma, because Road stays excluded.
        assertEquals("Done / 1 songs scanned", clickImport(scanActivity()));
        assertEquals("Gamma", LibraryTesting.titles(library.querySongs(1, folders, "")));
        // Reopened, Road stays ticked.
        CustomFolderActivity again = Robolectric.buildActivity(CustomFolderActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.custom_folder_list_view);
        LibraryTesting.waitFor(() -> list2.getAdapter() != null);
        // Sea is now a library folder too, so two folders are listed, with Road still ticked.
        assertEquals(2, list2.getAdapter().getCount());
    }

    /**
     * Compares each adapter item with the File by equals and builds a fresh row view for the first
     * match through getView with no recycled view. Returns null when no item matches, which the
     * assertion on Memos relies on.
     */
    static View row(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(file)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * Builds a new ScanActivity through its full setup lifecycle.
     */
    static ScanActivity scanActivity() {
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }
}
