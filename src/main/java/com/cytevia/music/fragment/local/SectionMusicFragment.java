/*
 * Shows the songs of one artist, album or folder, using the list handling of
 * LocalMusicListFragment under its own toolbar. initData reads the "type" argument and the
 * matching model, and sets the toolbar title and the selection string. reLoad passes that
 * selection and type to loadMusicByType. The search box filters the list as text changes. Sorting
 * reorders the list and sends a change broadcast tagged with TAG, which reLoad then ignores.
 */
package com.cytevia.music.fragment.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.scan.ScanActivity;
import com.cytevia.music.db.MusicStore$Type;
import com.cytevia.music.model.Album;
import com.cytevia.music.model.Artist;
import com.cytevia.music.model.Folder;
import com.cytevia.music.util.MediaActionHelper;

public class SectionMusicFragment extends LocalMusicListFragment {

    public Toolbar mToolbar;
    public SearchView mSearchView;

    public String selection;
    public MusicStore$Type mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.local_second_music, container, false);
        // mFavouriteImg is an inherited field, filled here from this fragment's own layout.
        mFavouriteImg = (ImageView) rootView.findViewById(R.id.local_favourite_image_big);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.local_menu_items);
        mToolbar.setNavigationOnClickListener(v -> {
            // The navigation button closes an open search first and leaves the screen only when
            // search is already collapsed.
            if (!mSearchView.isIconified()) {
                mSearchView.onActionViewCollapsed();
            } else {
                popBackStack();
            }
        });
        mToolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.local_menu_scan:
                    startActivity(new Intent(getContext(), ScanActivity.class));
                    break;
                case R.id.local_menu_sort:
                    // Runs after an order is chosen: it reorders the shown list and notifies
                    // others with this fragment's TAG.
                    MediaActionHelper.showOrderDialog(getContext(), () -> {
                        orderMusic();
                        sendMediaChangedBroadcast(TAG);
                    });
                    break;
            }
            return false;
        });

        mSearchView = (SearchView) MenuItemCompat.getActionView(mToolbar.getMenu().findItem(R.id.local_action_search));
        mSearchView.onActionViewCollapsed();
        mSearchView.setQueryHint(getString(R.string.local_search_song_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filter(s);
                return true;
            }
        });
        mSearchView.findViewById(com.yalantis.ucrop.R.id.search_close_btn).setOnClickListener(v -> {
            if (!mSearchView.isIconified()) {
                mSearchView.onActionViewCollapsed();
                // Filtering with an empty string brings back the full list after the search box is
                // closed.
                filter("");
            }
            hideNavigationBar();
        });

        initData();
        return rootView;
    }

    private void initData() {
        Bundle args = getArguments();
        String title = "";
        // valueOf throws IllegalArgumentException when the string matches no constant, so the
        // arguments must carry a valid type name.
        mType = MusicStore$Type.valueOf(args.getString("type"));
        // Types other than these three leave the title empty and selection null.
        switch (mType) {
            case ARTIST:
                Artist artist = (Artist) args.getSerializable("artist");
                title = artist.name;
                selection = title;
                break;
            case ALBUM:
                Album album = (Album) args.getSerializable("album");
                selection = album.album + "";
                title = selection;
                break;
            case FOLDER:
                Folder folder = (Folder) args.getSerializable("folder");
                selection = folder.folderPath;
                title = folder.folder;
        }
        mToolbar.setTitle(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideNavigationBar();
        // Removes the query listener so the search view no longer calls filter.
        mSearchView.setOnQueryTextListener(null);
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Broadcasts this fragment sent itself are skipped because its list is already up to date;
        // others reload by the saved selection and type.
        if (!TAG.equals(intent.getStringExtra("from"))) {
            loadMusicByType(selection, mType);
        }
    }
}
