/*
 * Shows a ChecklistFragment in the music_list container. As a PlayerFragmentListener it receives
 * player attach and detach calls but ignores both.
 */
package com.cytevia.music.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listener.BaseThemeActivity;

import app.playlist.ChecklistFragment;

import app.fragment.PlayerFragment;
import player.PlayerFragmentListener;

import com.cytevia.music.R;

public class PlaylistSelectMusicActivity extends BaseThemeActivity implements PlayerFragmentListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_select_music);

        // Added only on first creation; on recreation the FragmentManager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.music_list, new ChecklistFragment(), null);
            transaction.commit();
        }
    }

    /**
     * Left empty, so player events have no effect on this screen.
     */
    @Override
    public final void onPlayerAttached(PlayerFragment fragment) {

    }

    @Override
    public final void onPlayerDetached() {

    }
}
