package com.cytevia.music.activity;

import android.os.Bundle;

import androidx.fragment.app.L_2;
import androidx.fragment.app.a_2;

import app.listener.BaseThemeActivity;

import app.playlist.ChecklistFragment;

import player.PlayerFragment;
import player.PlayerFragmentListener;

import com.cytevia.music.R;

public class PlaylistSelectMusicActivity extends BaseThemeActivity implements PlayerFragmentListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_select_music);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores ChecklistFragment itself, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            L_2 fragmentManager = n();
            a_2 transaction = new a_2(fragmentManager);
            transaction.e(R.id.music_list, new ChecklistFragment(), null, 1);
            transaction.d(false);
        }
    }

    @Override
    public final void onPlayerAttached(PlayerFragment fragment) {

    }

    @Override
    public final void onPlayerDetached() {

    }
}
