/*
 * Top local-music page: a toolbar with a search field and a menu, a row of four tabs, and a
 * ViewPager2 whose pages are, in order, all songs, artists, albums and folders. A tab click or a
 * swipe selects a page, and the page callback updates the tab highlight, clears any search and
 * shows the ordering menu item only on page 0. Search text goes to the filter method of the
 * fragment on the current page, and restore resets the filters of all pages when the search
 * closes. The adapter stores each page fragment it creates in a field, so the search and ordering
 * actions can reach it.
 */
package com.cytevia.greenmusic.fragment.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.cytevia.greenmusic.activity.scan.ScanActivity;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.MediaActionHelper;
import com.cytevia.greenmusic.view.TabStripView;

/**
 * 本地音乐页面
 */
public class LocalMusicFragment extends MediaFragment {

    public Toolbar mToolbar;
    public MenuItem searchItem;
    public SearchView mSearchView;
    public View closeButton;

    public LinearLayout mTabWrap;
    public TextView mMusicItem;
    public TextView mArtistItem;
    public TextView mAlbumItem;
    public TextView mFolderItem;
    public TabStripView mTabStrip;
    public ViewPager2 mViewPager;

    /**
     * Each is set by the adapter when it creates that page and stays null until then.
     */
    public AllMusicFragment allMusicFragment;
    public ArtistFragment artistFragment;
    public AlbumFragment albumFragment;
    public FolderFragment folderFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131492937, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before the adapter is set, because initFragments uses the pager and
        // tab views found by initView.
        initView(view);
        initFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideNavigationBar();
        // Listeners are cleared so the toolbar and the search view keep no lambdas that refer to
        // this fragment.
        mToolbar.setNavigationOnClickListener(null);
        mToolbar.setOnMenuItemClickListener(null);
        closeButton.setOnClickListener(null);
        mSearchView.setOnQueryTextListener(null);
    }

    public final void initView(View rootView) {
        mToolbar = rootView.findViewById(2131296946);
        mToolbar.setTitle(getString(2131820683));
        mToolbar.inflateMenu(2131623936);
        // The back arrow first closes an open search; it leaves this page only when the search is
        // already collapsed.
        mToolbar.setNavigationOnClickListener(view -> {
            if (!mSearchView.isIconified()) {
                mSearchView.onActionViewCollapsed();
            } else {
                popBackStack();
            }
        });
        searchItem = mToolbar.getMenu().findItem(2131296573);
        mSearchView = (SearchView) searchItem.getActionView();
        // Collapsing is posted to the view's queue so it runs after setup, and the page starts
        // with the search closed.
        mSearchView.post(() -> mSearchView.onActionViewCollapsed());
        mSearchView.setOnSearchClickListener(view -> {
            // A different hint is chosen for each of the four page indexes.
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    mSearchView.setQueryHint(getString(2131820687));
                    break;
                case 1:
                    mSearchView.setQueryHint(getString(2131820685));
                    break;
                case 2:
                    mSearchView.setQueryHint(getString(2131820684));
                    break;
                case 3:
                    mSearchView.setQueryHint(getString(2131820686));
                    break;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because filtering already runs on every text change;
                // returning true marks the event as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change filters only the visible page; any index above 2 goes to the folder
                // page.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        if (allMusicFragment != null)
                            allMusicFragment.filter(newText);
                        break;
                    case 1:
                        if (artistFragment != null)
                            artistFragment.filter(newText);
                        break;
                    case 2:
                        if (albumFragment != null)
                            albumFragment.filter(newText);
                        break;
                    default:
                        if (folderFragment != null)
                            folderFragment.filter(newText);
                }
                return true;
            }
        });
        // search_close_btn is the appcompat SearchView's own close button; the listener set here
        // replaces its default behavior, so a tap closes the search and resets every filter.
        closeButton = mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(v -> {
            restore();
            hideNavigationBar();
        });

        mToolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                // One menu item opens the scan screen and the other opens the ordering dialog.
                case 2131296579:
                    startActivity(new Intent(getContext(), ScanActivity.class));
                    break;
                case 2131296580:
                    MediaActionHelper.showOrderDialog(getContext(), () -> {
                        // The field is null when the songs page was restored by the pager rather
                        // than created through createFragment, so the child fragments are searched
                        // for it.
                        if (allMusicFragment == null) {
                            for (Fragment f : getChildFragmentManager().getFragments()) {
                                if (f instanceof AllMusicFragment)
                                    allMusicFragment = (AllMusicFragment) f;
                            }
                        }
                        if (allMusicFragment != null)
                            allMusicFragment.orderMusic();
                    });
                    break;
            }
            // Returning false reports the menu click as not consumed.
            return false;
        });

        mTabWrap = rootView.findViewById(2131296599);
        mMusicItem = rootView.findViewById(2131296603);
        mArtistItem = rootView.findViewById(2131296601);
        mAlbumItem = rootView.findViewById(2131296600);
        mFolderItem = rootView.findViewById(2131296602);
        mTabStrip = rootView.findViewById(2131296598);
        mViewPager = rootView.findViewById(2131296594);

        // Tabs are tied to pages by child index, so their order in the layout must match the
        // adapter's page order.
        int count = mTabWrap.getChildCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            mTabWrap.getChildAt(i).setOnClickListener(v -> {
                mViewPager.setCurrentItem(index);
            });
        }
    }

    public final void initFragments() {
        mViewPager.setAdapter(new LocalMusicFragmentAdapter(this));
        // With a limit of 3 and only four pages, every page stays created once built, so the
        // stored fragment fields stay usable.
        mViewPager.setOffscreenPageLimit(3);
        mTabStrip.setViewPager(mViewPager);
        ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mMusicItem.setSelected(position == 0);
                mArtistItem.setSelected(position == 1);
                mAlbumItem.setSelected(position == 2);
                mFolderItem.setSelected(position == 3);
                // Changing page clears any open search, so a filter typed for one page does not
                // stay on another.
                restore();
                // Ordering applies only to the all-songs list, so its menu item is visible only on
                // page 0.
                if (position != 0) {
                    mToolbar.getMenu().findItem(2131296580).setVisible(false);
                } else
                    mToolbar.getMenu().findItem(2131296580).setVisible(true);
            }
        };
        mTabStrip.addOnPageChangeListener(pageChangeCallback);
        // Page 0 is shown first, so its tab is selected before any page change fires.
        mMusicItem.setSelected(true);
    }

    public final void restore() {
        // Acts only while the search is open; each page that exists gets an empty filter, which
        // brings back its full list.
        if (!mSearchView.isIconified()) {
            mSearchView.onActionViewCollapsed();
            if (allMusicFragment != null)
                allMusicFragment.filter("");
            if (artistFragment != null)
                artistFragment.filter("");
            if (albumFragment != null)
                albumFragment.filter("");
            if (folderFragment != null)
                folderFragment.filter("");
        }
    }

    @Override
    public void onThemeChanged(View rootView) {
        super.onThemeChanged(rootView);
    }

    public class LocalMusicFragmentAdapter extends FragmentStateAdapter {

        public LocalMusicFragmentAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            MLog.i("LocalMusicFragment pos = " + position);
            MediaFragment fragment = null;
            switch (position) {
                case 0:
                    // Creating a page again replaces the stored reference with the new instance.
                    allMusicFragment = new AllMusicFragment();
                    fragment = allMusicFragment;
                    break;
                case 1:
                    artistFragment = new ArtistFragment();
                    fragment = artistFragment;
                    break;
                case 2:
                    albumFragment = new AlbumFragment();
                    fragment = albumFragment;
                    break;
                default:
                    folderFragment = new FolderFragment();
                    fragment = folderFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Four pages, matching the four tabs; the switch above sends any position above 2 to
            // the folder page.
            return 4;
        }
    }
}
