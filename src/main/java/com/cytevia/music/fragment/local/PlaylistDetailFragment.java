/*
 * Shows the songs of a single playlist, reusing the inherited list behaviour. The Playlist comes
 * from the "playlist" argument, and the toolbar's add action opens a song picker for that
 * playlist's id. The songs are reloaded after the picker returns RESULT_OK, or when a
 * media-changed event arrives from another sender.
 */
package com.cytevia.music.fragment.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;
import com.cytevia.music.model.Playlist;

/**
 * 歌单详情
 */

public class PlaylistDetailFragment extends LocalMusicListFragment {
    public Playlist playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be present in the arguments, because onCreateView reads playlist.name and the add
        // action reads its id.
        playlist = (Playlist) getArguments().getSerializable("playlist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_playlist_details, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(playlist.name);
        toolbar.setNavigationOnClickListener(view1 -> popBackStack());
        toolbar.inflateMenu(R.menu.menu_right_action);
        toolbar.getMenu().findItem(R.id.right_action).setTitle(getString(R.string.add));
        toolbar.getMenu().findItem(R.id.right_action).setIcon(R.drawable.ic_add);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.right_action) {
                Intent intent = new Intent(getContext(), PlaylistSelectMusicActivity.class);
                intent.putExtra("_id", playlist.id);
                // Request code 33 goes to the song picker; onActivityResult reloads on any OK
                // result without checking the code.
                startActivityForResult(intent, 33);
            }
            return false;
        });
        mFavouriteImg = view.findViewById(R.id.local_favourite_image_big);
        return view;
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Events sent under this fragment's own TAG are skipped, because its own actions already
        // changed the list in memory.
        if (!TAG.equals(intent.getStringExtra("from"))) {
            loadMusicByPlaylistId(playlist.id);
        }
    }

    @Override
    public int getMusicListType() {
        // Returns 1 to mark the list as a playlist's contents rather than the main list (0).
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The empty intent has no "from" extra, so the TAG check in reLoad passes and the
            // songs are reloaded. The broadcast then lets other screens refresh.
            reLoad(new Intent());
            sendMediaChangedBroadcast(TAG);
        }
    }
}
