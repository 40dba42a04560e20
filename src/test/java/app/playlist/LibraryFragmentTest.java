/*
 * Tests the Me page's library screen against a fixed three-song library: Alpha and Gamma by Ann,
 * Beta by Bob, with Alpha and Beta in the album and folder Road and Gamma in Sea. The helpers open
 * the library, switch tabs, open a detail list and go back. Each waits for the asynchronously
 * loaded adapters before anything is read. The tests cover the tab and detail contents, filtering
 * by search, deletion during a search, the saved sort order, a recreated activity, playing a
 * tapped list, favourites and the reload after a scan. The host is reset after every test.
 */
package app.playlist;

import static app.music.LibraryTesting.titles;
import static app.music.LibraryTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.DeviceMediaStore;
import com.cytevia.music.R;
import com.cytevia.music.TestSongs;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.activity.scan.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.alert.AppDialog;
import app.music.LibraryTesting;
import app.music.MusicRepository;
import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;
import app.util.MusicLibrary;
import app.widget.MenuClickListener;

/**
 * J21-J26, J37 from MainActivity's Me page: the library tabs and their detail lists, search, sort
 * order, playing from a list, favourites and the reload after a scan.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // A fresh activity comes from the library helper before each test.
        activity = LibraryTesting.startWithSongs();
    }

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /**
     * The Me page's title ends in "songs" only once the count has loaded. Clicking the play item
     * before that would open a library that is not ready. The library is shown in the panel
     * container, and the method returns only after its songs tab has an adapter.
     */
    LibraryFragment openLibrary() throws InterruptedException {
        waitFor(() -> activity.meFragment.title.getText().toString().endsWith("songs"));
        activity.findViewById(R.id.item_play).performClick();
        PlaybackHost.idle();
        LibraryFragment library = (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.panel_container);
        waitFor(() -> library.songFragment != null && library.songFragment.adapter != null);
        return library;
    }

    /** Opens a tab and waits for its list; the tabs load when first shown. */
    static void showTab(View tab, java.util.function.Supplier<Object> adapter) throws InterruptedException {
        // Clicking a tab shows it, and the caller's supplier returns null until that tab has
        // loaded.
        tab.performClick();
        waitFor(() -> adapter.get() != null);
    }

    /** The rows of a list adapter as "title subtitle|". */
    static String rows(BaseAdapter adapter, ListView list, int titleId, int subtitleId) {
        // Each row is inflated fresh from the adapter, so the text reflects the current data and
        // not what is on screen. Joining as "title subtitle|" lets a whole list be compared as one
        // string, and an empty adapter gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            sb.append(((TextView) row.findViewById(titleId)).getText()).append(' ')
                    .append(((TextView) row.findViewById(subtitleId)).getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * The item click opens a detail fragment inside a container fragment in the panel container.
     * The method waits until that detail has loaded its adapter.
     */
    MusicSearchFragment openDetail(ListView list, int position) throws InterruptedException {
        list.performItemClick(null, position, position);
        PlaybackHost.idle();
        MusicSearchFragment detail = (MusicSearchFragment) ((DetailContainerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.panel_container)).detailFragment;
        waitFor(() -> detail.adapter != null);
        return detail;
    }

    /**
     * Leaves the detail list through its toolbar and runs the resulting fragment work.
     */
    void back(MusicSearchFragment detail) {
        // The toolbar's navigation button (its first child).
        detail.toolbar.getChildAt(0).performClick();
        PlaybackHost.idle();
    }

    /**
     * Joins the artist of each song with commas, in list order, which shows the sort order as a
     * string.
     */
    static String artists(java.util.List<?> songs) {
        StringBuilder sb = new StringBuilder();
        for (Object song : songs) {
            sb.append(sb.length() > 0 ? "," : "").append(((app.model.Music) song).artist);
        }
        return sb.toString();
    }

    /**
     * Picks an entry in the newest dialog's list. The tests use 0 to sort by title and 1 to sort
     * by artist, as the saved preference shows.
     */
    static void chooseSortOrder(int index) {
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        dialog.alert.listView.performItemClick(null, index, index);
        PlaybackHost.idle();
    }

    @Test
    public void tabsListTheLibraryAndOpenTheirDetailLists() throws Exception {
        LibraryFragment library = openLibrary();
        // With the default order, songs are sorted by title.
        assertEquals("Alpha,Beta,Gamma", titles(library.songFragment.songs));
        assertEquals("3 songs", library.songFragment.countFooter.countText.getText().toString());

        ArtistListFragment artists = library.artistFragment;
        showTab(library.artistsTab, () -> artists.artistAdapter);
        assertEquals(1, library.tabPager.getCurrentItem());
        // The subtitle counts songs as singular or plural: "2 songs" but "1 song".
        assertEquals("Ann 2 songs|Bob 1 song|", rows(artists.artistAdapter, artists.artistList, R.id.item_text_pair_title, R.id.item_text_pair_subtitle));
        assertEquals("2 artists", artists.countFooter.countText.getText().toString());
        MusicSearchFragment detail = openDetail(artists.artistList, 0);
        assertEquals("Ann", detail.toolbar.getTitle().toString());
        assertEquals("Alpha,Gamma", titles(detail.songs));
        back(detail);

        AlbumListFragment albums = library.albumFragment;
        showTab(library.albumsTab, () -> albums.adapter);
        assertEquals("Road 2 songs|Sea 1 song|", rows(albums.adapter, albums.listView, R.id.item_pair_title, R.id.item_pair_subtitle));
        // Albums are listed as Road, then Sea, so position 1 opens Sea.
        detail = openDetail(albums.listView, 1);
        assertEquals("Sea", detail.toolbar.getTitle().toString());
        assertEquals("Gamma", titles(detail.songs));
        back(detail);

        FolderFragment folders = library.folderFragment;
        showTab(library.foldersTab, () -> folders.folderAdapter);
        assertEquals("Road 2 songs|Sea 1 song|", rows(folders.folderAdapter, folders.folderList, R.id.item_folder_name, R.id.item_folder_count));
        assertEquals("2 folders", folders.countFooter.countText.getText().toString());
        detail = openDetail(folders.folderList, 0);
        assertEquals("Road", detail.toolbar.getTitle().toString());
        assertEquals("Alpha,Beta", titles(detail.songs));
    }

    @Test
    public void searchFiltersTheShownTabAndClosingShowsAllAgain() throws Exception {
        LibraryFragment library = openLibrary();
        library.searchView.findViewById(R.id.search_button).performClick();
        // The search hint names the tab being searched.
        assertEquals("Search songs", library.searchView.getQueryHint().toString());
        // Title or artist, any case.
        library.searchView.setQuery("BO", false);
        // "BO" matches no title but matches Bob in any case, so only Beta is left.
        assertEquals("Beta", titles(library.songFragment.songs));
        assertEquals("1 song", library.songFragment.countFooter.countText.getText().toString());

        ArtistListFragment artists = library.artistFragment;
        showTab(library.artistsTab, () -> artists.artistAdapter);
        // Another tab starts unfiltered.
        assertTrue(library.searchView.isIconified());
        assertEquals("Alpha,Beta,Gamma", titles(library.songFragment.songs));
        library.searchView.findViewById(R.id.search_button).performClick();
        assertEquals("Search artists", library.searchView.getQueryHint().toString());
        // Leading and trailing spaces are ignored: " an " matches Ann and not Bob.
        library.searchView.setQuery(" an ", false);
        assertEquals("Ann 2 songs|", rows(artists.artistAdapter, artists.artistList, R.id.item_text_pair_title, R.id.item_text_pair_subtitle));
        // A tap on a filtered list opens the entry shown.
        MusicSearchFragment detail = openDetail(artists.artistList, 0);
        assertEquals("Ann", detail.toolbar.getTitle().toString());
        detail.searchView.findViewById(R.id.search_button).performClick();
        detail.searchView.setQuery("gam", false);
        assertEquals("Gamma", titles(detail.songs));
        // Back is pressed twice while the detail's own search is still open, to return to the
        // artists tab.
        back(detail);
        back(detail);

        library.searchView.findViewById(R.id.search_close_btn).performClick();
        assertTrue(library.searchView.isIconified());
        // Closing the search brings back both artists.
        assertEquals("Ann 2 songs|Bob 1 song|", rows(artists.artistAdapter, artists.artistList, R.id.item_text_pair_title, R.id.item_text_pair_subtitle));
    }

    @Test
    public void aSongDeletedDuringASearchStaysGoneAfterIt() throws Exception {
        LibraryFragment library = openLibrary();
        AllSongsFragment songs = library.songFragment;
        library.searchView.findViewById(R.id.search_button).performClick();
        // "an" matches Ann, the artist of Alpha and Gamma.
        library.searchView.setQuery("an", false);
        assertEquals("Alpha,Gamma", titles(songs.songs));
        View more = songs.adapter.getView(0, null, songs.listView).findViewById(R.id.more);
        // The row's more button opens a popup menu. The test runs the delete entry straight from
        // that menu's listener.
        more.performClick();
        ((MenuClickListener) shadowOf(more).getOnClickListener()).menuHelper.getMenu().performIdentifierAction(R.id.music_delete, 0);
        // Without the file.
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(AppDialog.BUTTON_POSITIVE).performClick();
        library.searchView.findViewById(R.id.search_close_btn).performClick();
        // The deleted Alpha does not come back when the filter is cleared.
        assertEquals("Beta,Gamma", titles(songs.songs));
    }

    @Test
    public void sortOrderIsSavedAndAppliedToEveryList() throws Exception {
        LibraryFragment library = openLibrary();
        library.toolbar.getMenu().performIdentifierAction(R.id.menu_list_sort, 0);
        chooseSortOrder(1);
        assertEquals("Ann,Ann,Bob", artists(library.songFragment.songs));
        // The choice is saved under musicOrderName in the "setting" preferences, so it outlasts
        // the library screen.
        assertEquals("artist", activity.getSharedPreferences("setting", 0).getString("musicOrderName", null));

        // Kept for the next opening of the library.
        activity.getSupportFragmentManager().popBackStack();
        library = openLibrary();
        assertEquals("Ann,Ann,Bob", artists(library.songFragment.songs));

        // A detail list's own sort menu sorts it and, through the reload broadcast, the songs tab.
        AlbumListFragment albums = library.albumFragment;
        showTab(library.albumsTab, () -> albums.adapter);
        MusicSearchFragment detail = openDetail(albums.listView, 0);
        detail.toolbar.getMenu().performIdentifierAction(R.id.action_sort_order, 0);
        // Choosing title order from a detail list saves "title" for the whole app.
        chooseSortOrder(0);
        assertEquals("title", activity.getSharedPreferences("setting", 0).getString("musicOrderName", null));
        LibraryFragment shown = library;
        // The songs tab is reloaded by a broadcast, so the test polls until it returns to title
        // order.
        waitFor(() -> titles(shown.songFragment.songs).equals("Alpha,Beta,Gamma"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sortWorksAfterARotation() throws Exception {
        openLibrary();
        activity.recreate();
        PlaybackHost.idle();
        // The rotated screen is the controller's new activity; the library and its pages are restored.
        activity = ((ActivityController<MainActivity>) ReflectionHelpers.getField(shadowOf(activity), "controller")).get();
        LibraryFragment library = (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.panel_container);
        library.toolbar.getMenu().performIdentifierAction(R.id.menu_list_sort, 0);
        chooseSortOrder(1);
        // After the restore, the songs page may not be attached at first, so the check allows null
        // until it is.
        waitFor(() -> library.songFragment != null && artists(library.songFragment.songs).equals("Ann,Ann,Bob"));
    }

    @Test
    public void tapPlaysTheListFromThatSong() throws Exception {
        LibraryFragment library = openLibrary();
        ArtistListFragment artists = library.artistFragment;
        showTab(library.artistsTab, () -> artists.artistAdapter);
        MusicSearchFragment ann = openDetail(artists.artistList, 0);
        // The service starts with a song of the library loaded; tap the other one of Ann's.
        int row = ann.songs.get(0).equals(ann.queueManager.getCurrentSong()) ? 1 : 0;
        String title = ((app.model.Music) ann.songs.get(row)).title;
        ann.listView.performItemClick(null, row, row);
        waitFor(() -> ann.queueManager.isPlaying());
        assertEquals(title, ann.queueManager.getCurrentSong().title);
        // The queue takes the detail list's own id.
        assertEquals(ann.queueId, ann.queueManager.getPlaylistId());
        // The queue is Ann's list, Alpha and Gamma, not the whole library.
        assertEquals("Alpha,Gamma", titles(((PlaybackBinder) ann.queueManager.binding).service.playbackEngine.playlist));
        // The adapter marks the song that is playing.
        assertEquals(title, ann.adapter.playingSong.title);
    }

    @Test
    public void theSameSearchInTwoListsPlaysEachList() throws Exception {
        LibraryFragment library = openLibrary();
        AllSongsFragment songs = library.songFragment;
        library.searchView.findViewById(R.id.search_button).performClick();
        // "a" matches all three titles, so row 1 is Beta.
        library.searchView.setQuery("a", false);
        songs.listView.performItemClick(null, 1, 1);
        waitFor(() -> songs.queueManager.isPlaying());

        ArtistListFragment artists = library.artistFragment;
        showTab(library.artistsTab, () -> artists.artistAdapter);
        MusicSearchFragment ann = openDetail(artists.artistList, 0);
        ann.searchView.findViewById(R.id.search_button).performClick();
        // In Ann's list, "a" leaves Alpha and Gamma, so row 1 is Gamma.
        ann.searchView.setQuery("a", false);
        // The same key as on the songs tab, yet the tap plays this list.
        ann.listView.performItemClick(null, 1, 1);
        waitFor(() -> "Gamma".equals(ann.queueManager.getCurrentSong().title));
        // The queue is Ann's two songs, not the songs tab's three, even though both lists were
        // filtered by the same key.
        assertEquals("Alpha,Gamma", titles(((PlaybackBinder) ann.queueManager.binding).service.playbackEngine.playlist));
    }

    @Test
    public void heartMarksAFavouriteThatTheFavouritesListShows() throws Exception {
        LibraryFragment library = openLibrary();
        AllSongsFragment songs = library.songFragment;
        // Row 0 is Alpha, and its heart marks it as a favourite.
        songs.adapter.getView(0, null, songs.listView).findViewById(R.id.favourite).performClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        MusicLibrary store = (MusicLibrary) MusicRepository.getInstance().store;
        // The store query checked here lists Alpha once it is marked, and lists nothing after it
        // is unmarked further down.
        assertEquals("Alpha", titles(store.querySongs(5, activity, "1")));

        activity.getSupportFragmentManager().popBackStack();
        // The favourites item is on the Me page, which is shown again once the library has been
        // popped.
        activity.findViewById(R.id.item_favorite).performClick();
        PlaybackHost.idle();
        FavouritesFragment favourites = (FavouritesFragment) ((DetailContainerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.panel_container)).detailFragment;
        waitFor(() -> favourites.adapter != null);
        assertEquals("Alpha", titles(favourites.songs));
        // Removing the heart inside the favourites list also removes the row and updates the count
        // to zero.
        favourites.adapter.getView(0, null, favourites.listView).findViewById(R.id.favourite).performClick();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("", titles(favourites.songs));
        assertEquals("0 songs", favourites.countFooter.countText.getText().toString());
        assertEquals("", titles(store.querySongs(5, activity, "1")));
    }

    @Test
    public void aScanReloadsTheOpenLists() throws Exception {
        LibraryFragment library = openLibrary();
        ArtistListFragment artists = library.artistFragment;
        showTab(library.artistsTab, () -> artists.artistAdapter);
        File sea = new File(LibraryTesting.music(), "Sea");
        // The songs list sorts titles by their pinyin, whatever the case: 北京 is "bei jing".
        TestSongs.song(sea, "d.mp3", "北京", "Dan", "Sea", 20);
        DeviceMediaStore.index(new File(sea, "d.mp3"));

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.import_btn).performClick();
        // The import runs in the background. The test polls until the scan can submit again and
        // every open list, along with the Me page's count, shows the new song.
        waitFor(() -> scan.scanFragment.canSubmit && library.songFragment.songs.size() == 4
                && artists.shownArtists.size() == 3 && activity.meFragment.title.getText().toString().equals("4 songs"));
        // 北京 is sorted as "bei jing", which places it after Alpha and before Beta.
        assertEquals("Alpha,北京,Beta,Gamma", titles(library.songFragment.songs));
        assertEquals("4 songs", library.songFragment.countFooter.countText.getText().toString());
        assertEquals("3 artists", artists.countFooter.countText.getText().toString());

        // Also when the scan screen is gone before the import ends.
        TestSongs.song(sea, "e.mp3", "Echo", "Dan", "Sea", 20);
        DeviceMediaStore.index(new File(sea, "e.mp3"));
        ActivityController<ScanActivity> left = Robolectric.buildActivity(ScanActivity.class).setup();
        left.get().findViewById(R.id.import_btn).performClick();
        // Waits for the import task to finish, then destroys the scan screen, so the library has
        // to be reloaded without that screen.
        left.get().scanFragment.loadTask.get();
        left.pause().stop().destroy();
        waitFor(() -> library.songFragment.songs.size() == 5);
    }
}
