/*
 * Exercises each song action on MainActivity through a library row's popup and the play panel's
 * menu. Before each test, PlaybackHost.library creates the songs and each file is registered with
 * an installed ConsentMediaStore before the activity starts. The store records the consent request
 * the app sends. A test then plays the system's answer back through callOnActivityResult. It
 * checks the music table, the shown song list, the player's queue, the file's own tags or the
 * system sound settings.
 */
package app.ui2;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.alert.AppDialog;
import app.model.Music;
import app.music.LibraryTesting;
import app.music.MusicDatabaseHelper;
import app.playback.MediaPlayerController;
import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;
import app.playlist.AllSongsFragment;
import app.playlist.LibraryFragment;
import app.ui.dialog.InputDialog;
import app.widget.MenuClickListener;

/**
 * The song actions from a song row's popup (the library's song list) and from the play panel's
 * menu, on MainActivity with three real songs ("Song 1" the current one) that the device's media
 * store knows as rows 1 to 3.
 */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
    private MainActivity activity;
    private ArrayList<Music> songs;
    /**
     * Its requestMethod and requestUri show which consent request, if any, the app made, and for
     * which row.
     */
    private ConsentMediaStore mediaStore;

    @Before
    public void start() throws Exception {
        // Store ids start at 1 and are given in add order, so songs.get(i) is media row i + 1.
        songs = PlaybackHost.library(3, 5);
        mediaStore = ConsentMediaStore.install();
        for (Music song : songs) {
            mediaStore.add(new File(song.data));
        }
        activity = PlaybackHost.startMain();
    }

    @After
    public void finish() throws Exception {
        PlaybackHost.reset();
    }

    @Test
    public void rowMenuQueuesTheSongAndAddsItToANewPlaylist() throws Exception {
        ListView list = openSongList();
        // Play next puts Song 3 right after the current song; queue appends Song 2. From Song
        // 1,2,3 that gives Song 1,Song 3,Song 2,Song 3,Song 2.
        choose(list.getChildAt(2), R.id.music_play_next);
        choose(list.getChildAt(1), R.id.music_queue);
        assertEquals("Song 1,Song 3,Song 2,Song 3,Song 2", LibraryTesting.titles(engine().playlist));

        choose(list.getChildAt(1), R.id.music_add);
        // Item 0 of the playlist picker is the new-playlist entry, which opens an InputDialog for
        // the name.
        dialog().alert.listView.performItemClick(null, 0, 0);
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        input.input.setText("Road trip");
        input.getButton(BUTTON_POSITIVE).performClick();
        // One playlist with one link, to music id 2, Song 2 of row 1.
        assertEquals("Road trip:2", query("SELECT p.name || ':' || d.musicId FROM playlist p"
                + " JOIN playlistDetails d ON d.playlistId = p._id"));
    }

    @Test
    public void rowMenuAddsToAnExistingPlaylist() throws Exception {
        // The playlist is inserted directly with _id 77, so the picker lists it at index 1, after
        // the new-playlist entry.
        ContentValues playlist = new ContentValues();
        playlist.put("_id", "77");
        playlist.put("name", "Road trip");
        MusicDatabaseHelper.getDatabase(activity).insert("playlist", null, playlist);
        ListView list = openSongList();
        choose(list.getChildAt(0), R.id.music_add);
        AppDialog picker = dialog();
        assertEquals("Road trip", picker.alert.listView.getAdapter().getItem(1).toString());
        picker.alert.listView.performItemClick(null, 1, 1);
        // Row 0's Song 1 is now linked to playlist 77.
        assertEquals("77:1", query("SELECT playlistId || ':' || musicId FROM playlistDetails"));

        // A new playlist named as the existing one in other letters adds to the existing one.
        choose(openSongList().getChildAt(1), R.id.music_add);
        dialog().alert.listView.performItemClick(null, 0, 0);
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        input.input.setText("road trip");
        input.getButton(BUTTON_POSITIVE).performClick();
        // Song 2 joins playlist 77 too, and no second playlist is made.
        assertEquals("77:1,77:2", query("SELECT playlistId || ':' || musicId FROM playlistDetails"));
    }

    @Test
    public void deleteWithTheFileAsksTheSystemAndOnlyItsYesDropsTheRecord() throws Exception {
        ListView list = openSongList();
        deleteWithTheFile(list.getChildAt(1));
        // Canceling the consent under code 13107 gives the failure toast and keeps every is_delete
        // at 0 and all three songs listed.
        shadowOf(activity).callOnActivityResult(13107, Activity.RESULT_CANCELED, null);
        PlaybackHost.idle();
        assertEquals("\u5220\u9664\u5931\u8d25", ShadowToast.getTextOfLatestToast());
        assertEquals("0,0,0", query("SELECT is_delete FROM music ORDER BY _id"));
        assertEquals("Song 1,Song 2,Song 3", LibraryTesting.titles(songList().songs));

        deleteWithTheFile(list.getChildAt(1));
        // On the second try the store got create_delete_request for row 2's URI, and the activity
        // started the returned PendingIntent with code 13107.
        assertEquals("create_delete_request", mediaStore.requestMethod);
        assertEquals("content://media/external/audio/media/2", mediaStore.requestUri.toString());
        assertEquals(13107, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(13107, Activity.RESULT_OK, null);
        PlaybackHost.idle();
        // Only the OK answer removes Song 2's record outright rather than marking it.
        assertEquals("1,3", query("SELECT _id FROM music ORDER BY _id"));
        assertEquals("Song 1,Song 3", LibraryTesting.titles(songList().songs));
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithoutTheFileMarksTheRecordAndKeepsTheFile() throws Exception {
        ListView list = openSongList();
        // With the box left unticked, the confirm marks row 2 only: no consent request, and the
        // file is kept.
        choose(list.getChildAt(1), R.id.music_delete);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        PlaybackHost.idle();
        assertNull(mediaStore.requestMethod);
        assertEquals("0,1,0", query("SELECT is_delete FROM music ORDER BY _id"));
        assertTrue(new File(songs.get(1).data).exists());
        assertEquals("Song 1,Song 3", LibraryTesting.titles(songList().songs));
    }

    @Test
    public void deletingThePlayingSongFromThePlayPanelTakesItOutOfTheQueue() throws Exception {
        // Song 1, the current song, is deleted from the play panel's menu.
        playMenu(R.id.action_delete);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        PlaybackHost.idle();
        // The deleted song leaves the queue, and playback moves to Song 2.
        assertEquals("Song 2,Song 3", LibraryTesting.titles(engine().playlist));
        assertEquals("Song 2", activity.playerController.getCurrentSong().title);
        assertEquals("1,0,0", query("SELECT is_delete FROM music ORDER BY _id"));
    }

    @Test
    public void infoShowsTheFileAndBothEditsWriteItsTagsAndTheLibrary() throws Exception {
        // The info dialog shows title, artist, album, duration, size and path of the current
        // song's file.
        playMenu(R.id.action_info);
        AppDialog info = dialog();
        assertEquals("Song 1|Artist 1|Album|00:05|78 KB|" + songs.get(0).data, texts(info.alert.view,
                R.id.music_info_title, R.id.music_info_artist, R.id.music_info_album,
                R.id.music_info_duration, R.id.music_info_size, R.id.music_info_path));

        // The info dialog's positive button leads into the tag editor.
        info.getButton(BUTTON_POSITIVE).performClick();
        AppDialog edit = dialog();
        ((EditText) edit.alert.view.findViewById(R.id.et_song_name)).setText("Night Drive");
        ((EditText) edit.alert.view.findViewById(R.id.et_artist)).setText("Nova");
        ((EditText) edit.alert.view.findViewById(R.id.et_album)).setText("Lights");
        edit.getButton(BUTTON_POSITIVE).performClick();
        // Saving sends create_write_request for row 1; nothing is written until the answer comes
        // back under code 13108.
        assertEquals("create_write_request", mediaStore.requestMethod);
        assertEquals("content://media/external/audio/media/1", mediaStore.requestUri.toString());

        shadowOf(activity).callOnActivityResult(13108, Activity.RESULT_OK, null);
        PlaybackHost.idle();
        // After OK, the file's tags, the music row and the playing song's title all carry the new
        // values, and a toast confirms.
        assertEquals("Night Drive|Nova|Lights", tags(songs.get(0).data));
        assertEquals("Night Drive|Nova|Lights", query("SELECT title || '|' || artist || '|' || album FROM music WHERE _id = '1'"));
        assertEquals("Night Drive", activity.playerController.getCurrentSong().title);
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());

        // The menu's Edit tags leaves the same result.
        playMenu(R.id.action_edit_tag);
        edit = dialog();
        ((EditText) edit.alert.view.findViewById(R.id.et_song_name)).setText("Day Drive");
        // Only the title is changed, so artist and album keep Nova and Lights in the tags checked
        // below.
        edit.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(activity).callOnActivityResult(13108, Activity.RESULT_OK, null);
        PlaybackHost.idle();
        assertEquals("Day Drive|Nova|Lights", tags(songs.get(0).data));
        assertEquals("Day Drive", query("SELECT title FROM music WHERE _id = '1'"));
        assertEquals("Day Drive", activity.playerController.getCurrentSong().title);
    }

    @Test
    public void rowEditSavesTheSongInTheLibrary() throws Exception {
        ListView list = openSongList();
        // The row's edit item on Song 3 also opens the info dialog first, whose positive button
        // opens the editor.
        choose(list.getChildAt(2), R.id.music_edit);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        AppDialog edit = dialog();
        ((EditText) edit.alert.view.findViewById(R.id.et_song_name)).setText("Dawn");
        edit.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(activity).callOnActivityResult(13108, Activity.RESULT_OK, null);
        PlaybackHost.idle();
        // Artist 3 and Album stay in the file; only the title of music row 3 changes.
        assertEquals("Dawn|Artist 3|Album", tags(songs.get(2).data));
        assertEquals("Dawn", query("SELECT title FROM music WHERE _id = '3'"));
    }

    @Test
    public void shareHandsTheFileToAChooserThroughTheFileProvider() throws Exception {
        playMenu(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's file provider rather than a file path.
        assertEquals("com.cytevia.music.provider", stream.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Reading through the provider gives exactly the file's length, showing the URI
            // resolves to Song 1's file.
            assertEquals(new File(songs.get(0).data).length(), in.available());
        }
    }

    @Test
    public void setAsRingtoneOrNotificationSoundSetsTheSongsMediaStoreRow() throws Exception {
        // Granting the write-settings app op makes Settings.System.canWrite true, so the dialog of
        // sound types is shown.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        playMenu(R.id.action_set_as_ringtone);
        // Option 1 sets only the notification sound to row 1's URI; the ringtone stays unset.
        dialog().alert.listView.performItemClick(null, 1, 1);
        assertEquals("content://media/external/audio/media/1", RingtoneManager.getActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_NOTIFICATION).toString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // Option 0 from the row's bell item sets the ringtone to Song 2's URI, row 2.
        choose(openSongList().getChildAt(1), R.id.music_bell);
        dialog().alert.listView.performItemClick(null, 0, 0);
        assertEquals("content://media/external/audio/media/2", RingtoneManager.getActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_RINGTONE).toString());
        // "All sounds" sets the ringtone, the notification sound and the alarm.
        choose(openSongList().getChildAt(2), R.id.music_bell);
        dialog().alert.listView.performItemClick(null, 2, 2);
        // Option 2 set all three types to row 3's URI.
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertEquals("content://media/external/audio/media/3", RingtoneManager.getActualDefaultRingtoneUri(activity, type).toString());
        }
    }

    @Test
    public void setAsWithoutTheSettingsGrantOpensTheGrantScreen() throws Exception {
        // With the op denied, Settings.System.canWrite is false.
        writeSettings(AppOpsManager.MODE_ERRORED);
        // Registers an activity for the manage-write-settings intent so the app can start it.
        PlaybackHost.resolvable(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:com.cytevia.music")));

        // Counting dialogs first shows no choice dialog opens without the grant.
        int dialogs = ShadowDialog.getShownDialogs().size();
        playMenu(R.id.action_set_as_ringtone);
        assertEquals(activity.getString(R.string.requires_system_settings_permissions), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The grant screen is started for result with code 8738.
        assertEquals(8738, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    private void writeSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this app's uid and package, and the assert fails early if canWrite
        // does not follow it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
        assertEquals(mode == AppOpsManager.MODE_ALLOWED, Settings.System.canWrite(activity));
    }

    private MediaPlayerController engine() {
        return ((PlaybackBinder) activity.playerController.binding).service.playbackEngine;
    }

    /** Opens the library from the Me page and waits for its song list. */
    private ListView openSongList() throws Exception {
        // Waits until the library is attached, its song list exists and at least one row is laid
        // out, since callers use getChildAt.
        activity.findViewById(R.id.item_play).performClick();
        LibraryTesting.waitFor(() -> songList() != null && songList().listView != null
                && songList().listView.getChildCount() > 0);
        return songList().listView;
    }

    /**
     * Returns null until a LibraryFragment is attached, which the wait in openSongList relies on.
     */
    private AllSongsFragment songList() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) {
                return ((LibraryFragment) fragment).songFragment;
            }
        }
        return null;
    }

    /** Taps the row's more icon and picks the item from the popup it shows. */
    private void choose(View row, int itemId) {
        View more = row.findViewById(R.id.more);
        // The click shows the popup, but the item is fired straight on the helper's menu; idling
        // then lets its dialog or database work run.
        more.performClick();
        ((MenuClickListener) shadowOf(more).getOnClickListener()).menuHelper.getMenu().performIdentifierAction(itemId, 0);
        PlaybackHost.idle();
    }

    /** Deletes the row's song and, with the dialog's check box, its file. */
    private void deleteWithTheFile(View row) {
        choose(row, R.id.music_delete);
        AppDialog dialog = dialog();
        ((CheckBox) dialog.alert.view.findViewById(R.id.alert_delete_check)).setChecked(true);
        dialog.getButton(BUTTON_POSITIVE).performClick();
    }

    private void playMenu(int itemId) {
        activity.menuToolbar.getMenu().performIdentifierAction(itemId, 0);
        PlaybackHost.idle();
    }

    /**
     * Takes the latest dialog, which must be an AppDialog, and fails if it is no longer showing.
     */
    private static AppDialog dialog() {
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String texts(View view, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Joins the views' texts with '|', without a leading separator.
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static String tags(String path) throws Exception {
        // Reading the tags back from the file itself proves the edit reached the file, not only
        // the database.
        Tag tag = AudioFileIO.read(new File(path)).getTag();
        return tag.getFirst(FieldKey.TITLE) + "|" + tag.getFirst(FieldKey.ARTIST) + "|" + tag.getFirst(FieldKey.ALBUM);
    }

    /**
     * Joins the first column of every row with commas; no rows gives "".
     */
    private String query(String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = MusicDatabaseHelper.getDatabase(activity).rawQuery(sql, null)) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return sb.toString();
    }
}
