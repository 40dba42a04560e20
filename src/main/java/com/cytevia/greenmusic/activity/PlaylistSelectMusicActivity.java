/*
 * Hosts PlaylistSelectMusicFragment in the content container, adding it only on first creation so
 * a recreated screen reuses the fragment the FragmentManager restores. The back-stack callbacks
 * from MediaFragmentListener do nothing here, so the fragment's navigation requests are ignored.
 */
package com.cytevia.greenmusic.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.fragment.local.PlaylistSelectMusicFragment;

public class PlaylistSelectMusicActivity extends BaseActivity implements MediaFragment.MediaFragmentListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cytevia.greenmusic.R.layout.activity_select_music);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content,new PlaylistSelectMusicFragment())
                    .commit();
        }
    }

    @Override
    public void addToBackStack(Fragment fragment) {

    }

    @Override
    public void popBackStack() {

    }
}
