/*
 * Shows the profile screen with the current song's title and artist, a version label and three
 * entries that open the local library, favourites and playlists. onAttach casts the host activity
 * to FragmentHost. onViewCreated binds the views and, when storage permission is granted, starts a
 * LoadTask through onNewIntent. moveFocus lets a directional pad cycle focus across the three
 * entries.
 */
package com.cytevia.music.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevia.music.R;

import androidx.appcompat.app.AppCompatActivity;

import app.task.LoadTask;

import app.fragment.PlayerFragment;

import app.playlist.DetailContainerFragment;
import app.playlist.LibraryFragment;
import app.playlist.FavouritesFragment;
import app.playlist.PlaylistFragment;

import app.player.FragmentHost;

import app.ui2.AppUtils;

public class MeFragment extends PlayerFragment implements View.OnClickListener {

    /**
     * Its text is compared with the empty_local_music string in onClick, so it also decides
     * whether the library can be opened.
     */
    public TextView title;

    public TextView musicArtist;

    public FragmentHost mainDrawerChanger;

    public TextView versionInfo;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_me_layout, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        title = (TextView) view.findViewById(R.id.title_music_name);
        musicArtist = (TextView) view.findViewById(R.id.music_artist);
        versionInfo = (TextView) view.findViewById(R.id.version_info);
        View playMusic = view.findViewById(R.id.item_play);
        playMusic.setOnClickListener(this);
        View favorite = view.findViewById(R.id.item_favorite);
        favorite.setOnClickListener(this);
        View playlist = view.findViewById(R.id.item_playlist);
        playlist.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);

        // Without storage permission no load starts here; onNewIntent ignores its argument, so
        // passing null is enough to trigger a load.
        if (AppUtils.hasStoragePermission(getHostContext())) {
            onNewIntent(null);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Each call starts a new LoadTask execution, and repeated calls are not merged.
        new LoadTask(7, this).execute();
    }

    /**
     * 按下方向键时在"播放"、"收藏"、"歌单"之间切换焦点
     *
     * @param keyCode 按键code
     * @param event   KeyEvent
     * @return 始终返回 true
     */
    public final boolean moveFocus(int keyCode, KeyEvent event) {
        // Only DPAD_DOWN moves focus, along the chain play, favorite, playlist; from playlist, or
        // when no entry has focus, it returns to play because neither earlier test matches.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (rootView.findViewById(R.id.item_favorite).isFocused()) {
                rootView.findViewById(R.id.item_playlist).requestFocus();
            } else if (rootView.findViewById(R.id.item_play).isFocused()) {
                rootView.findViewById(R.id.item_favorite).requestFocus();
            } else {
                rootView.findViewById(R.id.item_play).requestFocus();
            }
        }
        return true;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_play:
                // When the title holds the empty-library text, a toast shows that same text
                // instead of opening a LibraryFragment.
                if (title.getText().toString().equals(getResString(R.string.empty_local_music))) {
                    AppUtils.showToast(getHostActivity(), getResString(R.string.empty_local_music));
                } else {
                    openFragment(new LibraryFragment());
                }
                break;
            case R.id.item_favorite: {
                // Favourites are shown inside a DetailContainerFragment, so detailFragment must be
                // assigned before openFragment is called.
                DetailContainerFragment container = new DetailContainerFragment();
                container.detailFragment = new FavouritesFragment();
                openFragment(container);
                break;
            }

            case R.id.item_playlist: {
                openFragment(new PlaylistFragment());
                break;
            }
        }
    }

    @Override
    public final void onAttach(AppCompatActivity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentHost, or this cast throws ClassCastException
        // during attach.
        mainDrawerChanger = (FragmentHost) activity;
    }
}
