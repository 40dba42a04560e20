/*
 * Shows the tracks of a single playlist taken from the "playlist" argument, with a toolbar titled
 * by its name. The toolbar's one menu item opens PlaylistSelectMusicActivity for that playlist; an
 * OK result reloads the tracks and broadcasts a media change tagged with TAG. reLoad refetches the
 * playlist's music by id unless the broadcast came from this fragment.
 */
package com.cytevia.greenmusic.fragment.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.PlaylistSelectMusicActivity;
import com.cytevia.greenmusic.model.Playlist;

public class PlaylistDetailFragment extends LocalMusicListFragment {
    public Playlist playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate because onCreateView needs playlist.name for the title.
        playlist = (Playlist) getArguments().getSerializable("playlist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(playlist.name);
        toolbar.setNavigationOnClickListener(v -> popBackStack());

        // toolbar menu
        toolbar.inflateMenu(R.menu.menu_toolbar);
        toolbar.getMenu().findItem(R.id.menu_item_one).setTitle(getString(R.string.add_music));
        toolbar.getMenu().findItem(R.id.menu_item_one).setIcon(R.drawable.ic_pls_add_grey_24dp);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_item_one) {
                Intent intent = new Intent(getContext(), PlaylistSelectMusicActivity.class);
                intent.putExtra("_id", playlist.id);
                // Request code 33 is not checked on return; onActivityResult reacts to any OK
                // result.
                startActivityForResult(intent, 33);
            }
            return false;
        });
        // The pinned header view serves as the favourite image for the inherited favourite hooks.
        mFavouriteImg = view.findViewById(R.id.pinned_header);
        return view;
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // 媒体变化不是由本页面发出时，重新加载歌单音乐
        if (!TAG.equals(intent.getStringExtra("from"))) {
            loadMusicByPlaylistId(playlist.id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // An empty Intent has no "from" extra, so the TAG comparison fails and the tracks
            // reload; the broadcast is tagged TAG so this fragment's own reLoad skips a second
            // load.
            reLoad(new Intent());
            sendMediaChangedBroadcast(TAG);
        }
    }

    @Override
    public int getMusicListType() {
        return 1;
    }
}
