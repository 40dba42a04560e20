/*
 * Shows local tracks limited to one artist, album or folder, on top of LocalMusicListFragment.
 * initData reads the type and the matching model from the arguments to set selection and the
 * toolbar title, and reLoad later passes selection and mType to loadMusicByType. The toolbar
 * search view filters on every text change, and navigation collapses an open search before popping
 * the back stack. The order dialog reorders the tracks and broadcasts with this fragment's TAG,
 * which reLoad then ignores.
 */
package com.cytevia.greenmusic.fragment.local;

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
import com.cytevia.greenmusic.activity.scan.ScanActivity;
import com.cytevia.greenmusic.db.MusicStore;
import com.cytevia.greenmusic.model.Album;
import com.cytevia.greenmusic.model.Artist;
import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.util.MediaActionHelper;

/**
 * 按艺术家、专辑或文件夹显示的歌曲列表fragment
 */
public class SectionMusicFragment extends LocalMusicListFragment {
    public Toolbar mToolbar;

    public SearchView mSearchView;

    public String selection;
    public MusicStore.Type mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(2131492951, container, false);

        // Fills the mFavouriteImg field inherited from the parent class.
        mFavouriteImg = (ImageView) view.findViewById(2131296576);

        mToolbar = (Toolbar) view.findViewById(2131296946);
        mToolbar.inflateMenu(2131623936);
        // While a search is open, the first back tap only collapses it.
        mToolbar.setNavigationOnClickListener(v -> {
            if (!mSearchView.isIconified()) {
                mSearchView.onActionViewCollapsed();
            } else {
                popBackStack();
            }
        });
        mToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 2131296579:
                    startActivity(new Intent(getContext(), ScanActivity.class));
                    break;
                case 2131296580:
                    // Broadcasting with TAG lets other lists refresh, while this one skips its own
                    // reload in reLoad.
                    MediaActionHelper.showOrderDialog(getContext(), () -> {
                        orderMusic();
                        sendMediaChangedBroadcast(TAG);
                    });
                    break;
                default:
                    break;
            }

            return false;
        });

        mSearchView = (SearchView) MenuItemCompat.getActionView(mToolbar.getMenu().findItem(2131296573));
        // The search starts collapsed, so the navigation handler pops the back stack until the
        // user opens it.
        mSearchView.onActionViewCollapsed();
        mSearchView.setQueryHint(getString(2131820687));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since filtering already runs on every change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        View closeBtn = mSearchView.findViewById(R.id.search_close_btn);
        // Replaces the default close action: it collapses the search, clears the filter back to
        // the full list, and hides the navigation bar in either case.
        closeBtn.setOnClickListener(v -> {
            if (!mSearchView.isIconified()) {
                mSearchView.onActionViewCollapsed();
                filter("");
            }
            hideNavigationBar();
        });

        // This must run after mToolbar is assigned, because initData sets its title.
        initData();

        return view;
    }

    private void initData() {
        Bundle args = getArguments();
        // The arguments must name a MusicStore.Type constant under "type", otherwise valueOf
        // throws. Each type needs its matching serializable entry. Other types leave selection
        // null and the title empty.
        mType = MusicStore.Type.valueOf(args.getString("type"));

        String title = "";
        switch (mType) {
            case ARTIST:
                Artist artist = (Artist) args.getSerializable("artist");
                selection = artist.name;
                title = artist.name;
                break;
            case ALBUM:
                Album album= (Album) args.getSerializable("album");
                // String concatenation turns album.album into text for both selection and title.
                selection = album.album + "";
                title= album.album +"";
                break;
            case FOLDER:
                Folder folder = (Folder) args.getSerializable("folder");
                // The full folder path is used as the query selection, but the shorter folder
                // value becomes the title.
                selection = folder.folderPath;
                title = folder.folder;
                break;
        }

        mToolbar.setTitle(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideNavigationBar();
        mSearchView.setOnQueryTextListener(null);
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Skips broadcasts that this fragment sent itself, such as after reordering, and requeries
        // for any other source.
        if (!TAG.equals(intent.getStringExtra("from"))) {
            loadMusicByType(selection, mType);
        }
    }
}
