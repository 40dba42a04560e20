/*
 * Drives the playlist page under Robolectric, reached from the Me page's playlist entry. Each test
 * starts MainActivity through LibraryTesting.startWithSongs, then opens the playlist fragment and
 * works its toolbar, row popups and dialogs the way taps would. Results are checked on screen
 * through shown(), which renders every adapter row plus the count line into one string. They are
 * also checked in the database through stored() or direct SQL on the playlist and playlistDetails
 * tables. PlaybackHost.idle() runs queued work after actions, waitFor polls for state that arrives
 * later, and PlaybackHost.reset() clears playback state after each test.
 */
package app.playlist;

import static app.music.LibraryTesting.titles;
import static app.music.LibraryTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.alert.AppDialog;
import app.music.LibraryTesting;
import app.music.MusicDatabaseHelper;
import app.playback.PlaybackHost;
import app.ui.dialog.InputDialog;
import app.widget.MenuClickListener;

/** J27, J28 from the Me page's playlist entry: create, rename, delete, fill through the picker. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {
    MainActivity activity;
    PlaylistFragment playlists;

    /**
     * The playlist entry's click swaps the page into panel_container, and the cast expects a
     * PlaylistFragment there. Waiting for playlistAdapter matters because shown() and menu()
     * dereference it and would throw NullPointerException before it is set.
     */
    @Before
    public void start() throws Exception {
        activity = LibraryTesting.startWithSongs();
        activity.findViewById(R.id.item_playlist).performClick();
        PlaybackHost.idle();
        playlists = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.panel_container);
        waitFor(() -> playlists.playlistAdapter != null);
    }

    @After
    public void reset() throws Exception {
        // Clears playback state so the next test starts from a fresh host.
        PlaybackHost.reset();
    }

    /**
     * Fires the toolbar's add item, which must show an InputDialog, and answers it; when this
     * returns, the new row is in the adapter.
     */
    void create(String name) {
        playlists.toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        answer(name);
    }

    /**
     * Acts on whichever dialog was shown last, so it must directly follow the action that opened
     * the input dialog; a later dialog of another type makes the cast throw. Idling after the
     * click lets the save and the list refresh run before the caller asserts.
     */
    static void answer(String text) {
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.input.setText(text);
        dialog.getButton(AppDialog.BUTTON_POSITIVE).performClick();
        PlaybackHost.idle();
    }

    /** Picks an item of a playlist row's popup menu. */
    void menu(int position, int itemId) {
        // Builds a fresh row view for the position from the adapter instead of reading a child of
        // the ListView, so it works whether or not the list has been laid out.
        View row = playlists.playlistAdapter.getView(position, null, playlists.listView);
        // The popup menu is never shown: the item is fired straight on the MenuClickListener's
        // menu helper, and no idle follows, so callers act on the dialog it opens.
        View icon = row.findViewById(R.id.item_playlist_icon);
        ((MenuClickListener) shadowOf(icon).getOnClickListener()).menuHelper.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Each row adds "name count|" and the fragment's count text ends the string; with rows Morning
     * and Evening this gives "Morning 0 songs|Evening 0 songs|2 playlists", and with none only "0
     * playlists".
     */
    String shown() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < playlists.playlistAdapter.getCount(); i++) {
            View row = playlists.playlistAdapter.getView(i, null, playlists.listView);
            sb.append(((TextView) row.findViewById(R.id.item_playlist_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.item_playlist_count)).getText()).append('|');
        }
        return sb.append(playlists.adapter.countText.getText()).toString();
    }

    /**
     * Lists names as stored, sorted by name with a '|' after each, independent of the screen's row
     * order; an empty table yields "".
     */
    static String stored() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = MusicDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())
                .rawQuery("SELECT name FROM playlist ORDER BY name", null)) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append('|');
            }
        }
        return sb.toString();
    }

    @Test
    public void playlistsAreCreatedRenamedAndDeleted() throws Exception {
        assertEquals("0 playlists", shown());
        create("Morning");
        create("Evening");
        // Rows appear in creation order, not sorted.
        assertEquals("Morning 0 songs|Evening 0 songs|2 playlists", shown());
        // A name in use, in any case, is refused.
        create("EVENING");
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        // Row 0 is Morning; the rename dialog is checked to be prefilled with the current name
        // before it is answered.
        menu(0, R.id.action_rename);
        assertEquals("Morning", ((InputDialog) ShadowDialog.getLatestDialog()).input.getText().toString());
        // Renaming to another row's name in different letter case is refused with the same toast
        // as a duplicate create.
        answer("evening");
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        menu(0, R.id.action_rename);
        answer("Night");
        assertEquals("Night 0 songs|Evening 0 songs|2 playlists", shown());
        // The renamed row keeps its position on screen, while the database read shows name order,
        // Evening before Night.
        assertEquals("Evening|Night|", stored());

        // Row 1 is Evening; delete asks in an AppDialog and only its positive button removes the
        // playlist.
        menu(1, R.id.action_delete);
        AppDialog confirm = (AppDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AppDialog.BUTTON_POSITIVE).performClick();
        PlaybackHost.idle();
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        // With one row left the count text is singular.
        assertEquals("Night 0 songs|1 playlist", shown());
        assertEquals("Night|", stored());
    }

    @Test
    public void removeTakesTheSongOutOfTheOpenPlaylistOnly() throws Exception {
        create("Road Trip");
        create("Second");
        // The cross join of both playlists with Alpha and Beta inserts four links in one
        // statement; each _id is the playlist id and the music id concatenated as text.
        MusicDatabaseHelper.getDatabase(activity).execSQL("INSERT INTO playlistDetails(_id, playlistId, musicId)"
                + " SELECT p._id || m._id, p._id, m._id FROM playlist p, music m WHERE m.title IN ('Alpha', 'Beta')");
        // Opening row 0, Road Trip, puts a DetailContainerFragment in panel_container, and the
        // song list is its nested detailFragment.
        playlists.listView.performItemClick(null, 0, 0);
        PlaybackHost.idle();
        PlaylistDetailFragment detail = (PlaylistDetailFragment) ((DetailContainerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.panel_container)).detailFragment;
        waitFor(() -> detail.adapter != null && detail.songs.size() == 2);

        // Row 1 of the detail is Beta; removing it asks for confirmation, and the positive button
        // performs it.
        View more = detail.adapter.getView(1, null, detail.listView).findViewById(R.id.more);
        ((MenuClickListener) shadowOf(more).getOnClickListener()).menuHelper.getMenu().performIdentifierAction(R.id.music_remove, 0);
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(AppDialog.BUTTON_POSITIVE).performClick();
        PlaybackHost.idle();
        assertEquals("Alpha", titles(detail.songs));
        // Every remaining link as sorted "playlist:title" entries; Second still holds Beta, so
        // removal deleted only the open playlist's link.
        assertEquals("Road Trip:Alpha|Second:Alpha|Second:Beta", DatabaseUtils.stringForQuery(MusicDatabaseHelper.getDatabase(activity),
                "SELECT group_concat(entry, '|') FROM (SELECT p.name || ':' || m.title AS entry FROM playlistDetails d"
                + " JOIN playlist p ON p._id = d.playlistId JOIN music m ON m._id = d.musicId ORDER BY 1)", null));
    }

    @Test
    public void pickerFillsThePlaylistShownInItsDetail() throws Exception {
        create("Morning");
        playlists.listView.performItemClick(null, 0, 0);
        PlaybackHost.idle();
        PlaylistDetailFragment detail = (PlaylistDetailFragment) ((DetailContainerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.panel_container)).detailFragment;
        waitFor(() -> detail.adapter != null);
        // A new playlist has no songs, so titles gives "".
        assertEquals("", titles(detail.songs));

        ((Toolbar) detail.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // Robolectric records the picker's intent instead of launching it, so the test builds
        // PlaylistSelectMusicActivity from that same intent, with whatever extras the detail put
        // in it.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        PlaylistSelectMusicActivity picker = Robolectric.buildActivity(PlaylistSelectMusicActivity.class, pick).setup().get();
        ChecklistFragment checklist = (ChecklistFragment) picker.getSupportFragmentManager().findFragmentById(R.id.music_list);
        waitFor(() -> checklist.adapter != null);
        // Nothing ticked: the picker stays.
        picker.findViewById(R.id.check_fab).performClick();
        assertEquals("No song selected", ShadowToast.getTextOfLatestToast());
        // Tapping row views 0 and 2 ticks two songs, which end up as Alpha and Gamma.
        checklist.adapter.getView(0, null, checklist.listView).performClick();
        checklist.adapter.getView(2, null, checklist.listView).performClick();
        assertEquals("2 songs selected", checklist.countText.getText().toString());
        picker.findViewById(R.id.check_fab).performClick();
        // With songs ticked, the confirm button finishes the picker with RESULT_OK.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result goes back to MainActivity with the original intent and no data, so the
        // detail's reload comes from what the picker stored.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> detail.songs.size() == 2);
        assertEquals("Alpha,Gamma", titles(detail.songs));
        // The playlist list below counts them.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> shown().equals("Morning 2 songs|1 playlist"));
    }
}
