/*
 * Hosts the local library screen: a toolbar with search and menu, a row of tabs, and a ViewPager2
 * with four pages for songs, artists, albums and folders. The pager adapter creates each page and
 * also stores it in a matching field, so the search listener can send the query text to the
 * current page's filter. restore collapses the search and clears the filter on every page created
 * so far. Changing pages updates the tab highlight, resets the search and shows the sort item only
 * on the songs page. initView must run before initFragments, which uses the pager, tab strip and
 * tab views it looks up.
 */
package com.cytevia.music.fragment.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.scan.ScanActivity;
import com.cytevia.music.fragment.MediaFragment;
import com.cytevia.music.util.MLog;
import com.cytevia.music.util.MediaActionHelper;
import com.cytevia.music.view.TabStripView;

public class LocalMusicFragment extends MediaFragment {

    public Toolbar mToolbar;
    public TextView mMusicItem, mArtistItem, mAlbumItem, mFolderItem;
    public TabStripView mTabStrip;
    public LinearLayout mTabWrap;
    public ViewPager2 mViewPager;
    /**
     * These page fields are set only in createFragment and stay null until the pager creates that
     * page, hence the null checks before each use.
     */
    public AllMusicFragment allMusicFragment;
    public ArtistFragment artistFragment;
    public AlbumFragment albumFragment;
    public FolderFragment folderFragment;

    public SearchView mSearchView;
    public View closeButton;
    public MenuItem searchItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideNavigationBar();
        // These listeners are cleared on fields that initView sets, so this relies on the view
        // having been created.
        mToolbar.setNavigationOnClickListener(null);
        mToolbar.setOnMenuItemClickListener(null);
        closeButton.setOnClickListener(null);
        mSearchView.setOnQueryTextListener(null);
    }

    public final void initView(View root) {
        mToolbar = root.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.local_music));
        mToolbar.inflateMenu(R.menu.local_menu_items);
        mToolbar.setNavigationOnClickListener(v -> {
            // The navigation button first closes an expanded search; only when search is already
            // collapsed does it leave the screen.
            if (!mSearchView.isIconified()) {
                mSearchView.onActionViewCollapsed();
            } else {
                popBackStack();
            }
        });
        searchItem = mToolbar.getMenu().findItem(R.id.local_action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        // Posted so the search view starts collapsed once it is set up, rather than during menu
        // inflation.
        mSearchView.post(() -> mSearchView.onActionViewCollapsed());
        mSearchView.setOnSearchClickListener(v -> {
            // Picks the hint from the page index 0 to 3; any other index leaves the previous hint
            // in place.
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    mSearchView.setQueryHint(getString(R.string.local_search_song_hint));
                    break;
                case 1:
                    mSearchView.setQueryHint(getString(R.string.local_search_artist_hint));
                    break;
                case 2:
                    mSearchView.setQueryHint(getString(R.string.local_search_album_hint));
                    break;
                case 3:
                    mSearchView.setQueryHint(getString(R.string.local_search_folder_hint));
                    break;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit is consumed and does nothing, because filtering already happens on every
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Index 3, and any index past it, falls into default and filters folders, unlike
                // the hint switch, which needs an exact 3.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        if (allMusicFragment != null) {
                            allMusicFragment.filter(s);
                        }
                        break;
                    case 1:
                        if (artistFragment != null) {
                            artistFragment.filter(s);
                        }
                        break;
                    case 2:
                        if (albumFragment != null) {
                            albumFragment.filter(s);
                        }
                        break;
                    default:
                        if (folderFragment != null) {
                            folderFragment.filter(s);
                        }
                        break;
                }
                return true;
            }
        });
        closeButton = mSearchView.findViewById(R.id.search_close_btn);
        // Replacing the close button's listener makes it run restore, which collapses and clears
        // every page's filter, instead of only clearing the text.
        closeButton.setOnClickListener(v -> {
            restore();
            hideNavigationBar();
        });
        mToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.local_menu_sort:
                    // The order dialog's callback reorders only the songs page, which is why the
                    // sort item is shown on page 0 alone.
                    MediaActionHelper.showOrderDialog(getContext(), () -> {
                        if (allMusicFragment != null) {
                            allMusicFragment.orderMusic();
                        }
                    });
                    break;
                case R.id.local_menu_scan:
                    startActivity(new Intent(getContext(), ScanActivity.class));
                    break;
            }
            // Returning false reports the item as not handled.
            return false;
        });
        mTabWrap = root.findViewById(R.id.local_tab_wrap);
        mMusicItem = root.findViewById(R.id.local_tabitem_music);
        mArtistItem = root.findViewById(R.id.local_tabitem_artist);
        mAlbumItem = root.findViewById(R.id.local_tabitem_album);
        mFolderItem = root.findViewById(R.id.local_tabitem_folder);
        mTabStrip = root.findViewById(R.id.local_tabStrip);
        mViewPager = root.findViewById(R.id.local_music_viewPager);
        // The child index becomes the page index, so the tab children must be in the same order as
        // the pager's pages.
        for (int i = 0; i < mTabWrap.getChildCount(); i++) {
            int finalI = i;
            mTabWrap.getChildAt(i).setOnClickListener(v -> mViewPager.setCurrentItem(finalI));
        }
    }

    public final void initFragments() {
        mViewPager.setAdapter(new LocalMusicFragmentAdapter(this));
        // With four pages, a limit of 3 lets the pager keep every page around whichever is
        // current, so their fields stay set for filter and restore.
        mViewPager.setOffscreenPageLimit(3);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.addOnPageChangeListener(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mMusicItem.setSelected(position == 0);
                mArtistItem.setSelected(position == 1);
                mAlbumItem.setSelected(position == 2);
                mFolderItem.setSelected(position == 3);
                // Switching pages drops any active search, so one page's query does not stay
                // applied while another page is shown.
                restore();
                if (position != 0) {
                    Menu menu = mToolbar.getMenu();
                    menu.findItem(R.id.local_menu_sort).setVisible(false);
                } else {
                    mToolbar.getMenu().findItem(R.id.local_menu_sort).setVisible(true);
                }
            }
        });
        // Page 0 is shown first, so its tab is marked selected before any page change is reported.
        mMusicItem.setSelected(true);
    }

    public class LocalMusicFragmentAdapter extends FragmentStateAdapter {

        public LocalMusicFragmentAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            MLog.i("LocalMusicFragment pos = " + position);
            MediaFragment fragment;
            switch (position) {
                case 0:
                    // The chained assignment keeps a reference to the new page; if the pager
                    // creates a page again, the field points to the newest instance.
                    fragment = allMusicFragment = new AllMusicFragment();
                    break;
                case 1:
                    fragment = artistFragment = new ArtistFragment();
                    break;
                case 2:
                    fragment = albumFragment = new AlbumFragment();
                    break;
                default:
                    fragment = folderFragment = new FolderFragment();
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // This must match the four switch cases and the number of tab children.
            return 4;
        }
    }

    public final void restore() {
        // Only acts when search is expanded; an empty string makes each page's filter fall back to
        // its full list.
        if (!mSearchView.isIconified()) {
            mSearchView.onActionViewCollapsed();
            if (allMusicFragment != null) {
                allMusicFragment.filter("");
            }
            if (artistFragment != null) {
                artistFragment.filter("");
            }
            if (albumFragment != null) {
                albumFragment.filter("");
            }
            if (folderFragment != null) {
                folderFragment.filter("");
            }
        }
    }

    @Override
    public void onThemeChanged(View root) {
        super.onThemeChanged(root);
    }
}
