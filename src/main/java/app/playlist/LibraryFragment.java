/*
 * Builds the library screen: a toolbar with search and menu, four tab labels, and a ViewPager2
 * linked to a TabStripView. Tab clicks, the search open and close buttons and menu items are
 * routed to small listener objects tagged with action codes. clearSearch resets the filter on each
 * tab fragment that has been set. onDestroyView removes the toolbar and search listeners again.
 */
package app.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.cytevia.music.R;
import com.cytevia.greenmusic.view.TabStripView;

import app.fragment.PlayerFragment;
import app.compat.TaskRunnable;
import app.listener.ItemClickListener;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.widget.MainPagerAdapter;

/**
 * 音乐资料库：歌曲、艺人、专辑、文件夹四个分页，工具栏带搜索与菜单。
 */
public class LibraryFragment extends PlayerFragment {
    public LinearLayout tabContainer;
    public TextView songsTab;
    public TextView artistsTab;
    public TextView albumsTab;
    public TextView foldersTab;
    public Toolbar toolbar;
    public View navigationView;
    public SearchView searchView;
    public TabStripView tabStrip;
    public AllSongsFragment songFragment;
    public ArtistListFragment artistFragment;
    public AlbumListFragment albumFragment;
    public FolderFragment folderFragment;
    public ViewPager2 tabPager;

    /**
     * An empty override, so this screen applies no theme changes here.
     */
    @Override
    public final void applyTheme(View view) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.music_library));
        toolbar.inflateMenu(R.menu.fragment_music_library);
        // Action 0: back collapses an open search first and leaves the screen only when the search
        // is closed.
        toolbar.setNavigationOnClickListener(new ToolbarClickListener(this, 0));
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.music_search).getActionView();
        searchView.post(new TaskRunnable(14, this));
        // Action 1 sets the query hint to match the current tab when the search opens.
        searchView.setOnSearchClickListener(new ToolbarClickListener(this, 1));
        searchView.setOnQueryTextListener(new CallbackDispatcher(4, this));
        navigationView = searchView.findViewById(R.id.search_close_btn);
        // Action 2 on the search close button goes through clearSearch, so it resets each tab's
        // filter and not just the text.
        navigationView.setOnClickListener(new ToolbarClickListener(this, 2));
        toolbar.setOnMenuItemClickListener(new MainMenuListener(this));
        tabContainer = (LinearLayout) view.findViewById(R.id.tab_container);
        songsTab = (TextView) view.findViewById(R.id.main_songs_tab);
        artistsTab = (TextView) view.findViewById(R.id.main_artists_tab);
        albumsTab = (TextView) view.findViewById(R.id.main_albums_tab);
        foldersTab = (TextView) view.findViewById(R.id.main_folders_tab);
        tabStrip = (TabStripView) view.findViewById(R.id.main_tab_strip);
        tabPager = (ViewPager2) view.findViewById(R.id.main_pager);


        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View tabView = tabContainer.getChildAt(i);
            // Each child of tab_container gets a listener carrying its own index i.
            tabView.setOnClickListener(new ItemClickListener(this, i, 1));
        }

        tabPager.setAdapter(new MainPagerAdapter(this, this, 2));
        // With four tabs, a limit of 3 puts every page within range of the current one, so none is
        // dropped when switching tabs.
        tabPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(tabPager);
        tabStrip.listener = new androidx.viewpager2.adapter.b_2(3, this);
        // The first label, songs, starts selected.
        songsTab.setSelected(true);
    }

    /**
     * Does nothing when the search is already iconified. Otherwise it collapses the view and
     * passes an empty query to each tab fragment that is set. For songs, filterSongs("") sets
     * songs back to the full playQueue.
     */
    public final void clearSearch() {
        if (searchView.isIconified()) {
            return;
        }
        searchView.onActionViewCollapsed();
        if (songFragment != null) {
            songFragment.filterSongs("");
        }
        if (artistFragment != null) {
            artistFragment.filterArtists("");
        }
        if (albumFragment != null) {
            albumFragment.filter("");
        }
        if (folderFragment != null) {
            folderFragment.filterFolders("");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_music_library, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // orientation 2 is Configuration.ORIENTATION_LANDSCAPE. The tint preference defaults to
        // true when unset.
        if (AppUtils.getPreferences(getContext()).getBoolean("tint_navigation", true) && getResources().getConfiguration().orientation == 2) {
            AppUtils.tintNavigation(getActivity());
        }
        // Listeners set in onViewCreated are removed so the destroyed views no longer refer to
        // this fragment.
        toolbar.setNavigationOnClickListener(null);
        toolbar.setOnMenuItemClickListener(null);
        navigationView.setOnClickListener(null);
        searchView.setOnQueryTextListener(null);
    }

}
